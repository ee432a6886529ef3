/*
 * Expands ##name## placeholders in a URL template into live device, app, login, location, theme
 * and settings values, read at call time from the app context, LoginManager, SettingsManager and
 * Preferences. Each placeholder is matched case-insensitively by a regex replaceAll on the string
 * built so far. A final pass then deletes any ##...## token still left. The single enum constant
 * holds no state, so the static method can be called from anywhere, and a null template gives null
 * back.
 */
package com.Renrivo.android.helpers;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public enum SlitteURLHelper {
  INSTANCE;

  /**
   * Replaces static parameters like UDID and APP_NAME with their actual value
   */
  public static String replaceURLParams(String _strUrl) {
    Logger.enter();
    String strNewUrl = null;

    if (_strUrl != null) {
      Logger.i("Old URL: " + _strUrl);
      strNewUrl = _strUrl;

      strNewUrl = strNewUrl.replaceAll("(?i)##proflag##", "0");
      String strDeviceId = DeviceIdentifier.getDeviceIdentifier(SlitteApp.getAppContext());
      // replaceAll throws on a null replacement, so a missing identifier becomes an empty string.
      if (strDeviceId == null) {
        strDeviceId = "";
      }
      // ##udid## and ##tid## both receive the same device identifier.
      strNewUrl = strNewUrl.replaceAll("(?i)##udid##", strDeviceId)
          .replaceAll("(?i)##tid##", strDeviceId);
      strNewUrl = strNewUrl.replaceAll("(?i)##version##", String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext())));
      String strAppName = SlitteApp.getAppContext().getString(R.string.location_name);
      try {
        // If encoding fails, ##appname## is not replaced here and is later removed by the
        // catch-all pass.
        strAppName = URLEncoder.encode(strAppName, "UTF-8");
        strNewUrl = strNewUrl.replaceAll("(?i)##appname##", strAppName);
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
      // ##iosversion## receives the Android SDK level, not an iOS version.
      strNewUrl = strNewUrl.replaceAll("(?i)##iosversion##", String.valueOf(Build.VERSION.SDK_INT));
      // Joins two string resources with a hyphen, so "x" and "y" give "x-y".
      strNewUrl = strNewUrl.replaceAll("(?i)##siteid##", SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string.site_id2));
      strNewUrl = strNewUrl.replaceAll("(?i)##locationId##", String.valueOf(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid)));

      String strFBFirstname = LoginManager.getInstance().getFirstName();
      String strFBLastname = LoginManager.getInstance().getLastName();
      if (strFBFirstname == null) strFBFirstname = "";
      if (strFBLastname == null) strFBLastname = "";
      strNewUrl = strNewUrl.replaceAll("(?i)##facebookname##", Uri.encode(strFBFirstname));
      // If both names are empty, the token becomes empty. Otherwise the names are joined with a
      // space and encoded, so a first name "ab" with an empty last name gives "ab%20".
      if (TextUtils.isEmpty(strFBFirstname) && TextUtils.isEmpty(strFBLastname)) {
        strNewUrl = strNewUrl.replaceAll("(?i)##FacebookUsername##", "");
      } else {
        strNewUrl = strNewUrl.replaceAll("(?i)##FacebookUsername##", Uri.encode(strFBFirstname + " " + strFBLastname));
      }
      String strFBId = LoginManager.getInstance().getFBID();
      if (strFBId == null) strFBId = "";
      String strFBToken = LoginManager.getInstance().getFBAccessToken();
      if (strFBToken == null) strFBToken = "";
      strNewUrl = strNewUrl.replaceAll("(?i)##fbtoken##", strFBToken);
      // A missing page id becomes an empty string.
      if (SettingsManager.getINSTANCE().getFacebookID() != null) {
        strNewUrl = strNewUrl.replaceAll("(?i)##fbPageId##", SettingsManager.getINSTANCE().getFacebookID());
      } else {
        strNewUrl = strNewUrl.replaceAll("(?i)##fbPageId##", "");
      }
      strNewUrl = strNewUrl.replaceAll("(?i)##os##", "Android");

      strNewUrl = strNewUrl.replaceAll("(?i)##colorscheme##", "" + SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()));
      strNewUrl = strNewUrl.replaceAll("(?i)##personid##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACCOUNT_PRIVATE_PERSONID", ""))
          .replaceAll("(?i)##facebookid##", strFBId)
          .replaceAll("(?i)##facebookconnect##", "")
          .replaceAll("(?i)##norefresh##", "");
      // The waitcursor pattern removes any digits after "=". The lazy captionbutton pattern stops
      // at the first closing ##.
      strNewUrl = strNewUrl.replaceAll("(?i)##displaysize##", Double.toString(StaticMethods.getDisplaySize(SlitteApp.getAppContext())))
          .replaceAll("(?i)##waitcursor=\\d*##", "")
          .replaceAll("(?i)##captionbutton=.*?##", "")
          .replaceAll("(?i)##usenfc##", "")
          .replaceAll("(?i)##facebook-tobitcardlink##", "")
          .replaceAll("(?i)##pro##", "0");
      // Coordinates fall back to "-1.0" when none are stored.
      strNewUrl = strNewUrl.replaceAll("(?i)##longitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", "-1.0"));
      strNewUrl = strNewUrl.replaceAll("(?i)##latitude##", Preferences.getPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", "-1.0"));
      strNewUrl = strNewUrl.replaceAll("(?i)##tobituserid##", "" + LoginManager.getInstance().getTobitUserID());
      strNewUrl = strNewUrl.replaceAll("(?i)##adminmode##", SlitteApp.isInUACGroup(1, true) ? "1" : "0");
      // Masking keeps only the low 24 bits, printed as six uppercase hex digits, so 0xFF3366CC
      // gives "3366CC".
      strNewUrl = strNewUrl.replaceAll("(?i)##color##", String.format("%06X", 0xFFFFFF & SlitteApp.getDefaultColorSchemeColor()));
      ColorManager.MODE theme = SettingsManager.getINSTANCE().getThemeMode();

      // When the test preference exists, it overrides the stored theme mode in either direction.
      if (Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
        if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
          theme = ColorManager.MODE.DARK;
        } else {
          theme = ColorManager.MODE.LIGHT;
        }
      }

      // The mode is sent as its enum ordinal.
      strNewUrl = strNewUrl.replaceAll("(?i)##colormode##", String.valueOf(theme.ordinal()));
      String language = LocaleHelper.getCustomLanguage(SlitteApp.getAppContext());
      if (language == null) {
        language = "";
      }
      strNewUrl = strNewUrl.replaceAll("(?i)##lang##", language);
      strNewUrl = strNewUrl.replaceAll("(?i)##fontid##", SettingsManager.getINSTANCE().getFont() + "");


      // Must run after all named replacements, because it deletes every remaining ##...## pair,
      // including unknown tokens.
      strNewUrl = strNewUrl.replaceAll("##(.*?)##", "");

      // keep the facebook access-token out of the log
      String strLogUrl = strFBToken.isEmpty() ? strNewUrl : strNewUrl.replace(strFBToken, "***");
      Logger.i("New URL: " + strLogUrl);
    }

    // Stays null when the input was null.
    return strNewUrl;
  }
}
