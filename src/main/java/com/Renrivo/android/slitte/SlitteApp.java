package com.Renrivo.android.slitte;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * The application: holds the app context and the app-wide state that the screens, the web views
 * and the services share (foreground state, tapp URL parameters and callbacks, the BLE setup key).
 */
public class SlitteApp extends Application {

    private static SlitteApp s_instance;

    // the context wrapped in the user's chosen language, and that language
    private static Context s_localizedContext;
    private static String s_localizedLanguage;

    private static GoogleApiClient s_googleApiClient;

    private static boolean s_activityInForground;
    private static boolean s_appFromBackground;
    private static boolean s_splashscreenGetSlitteData;
    private static boolean s_reloadOnForground;
    private static boolean s_showRateDialog = true;
    private static boolean s_playStream;

    private static int s_currentScreenOrientation = -2;
    private static int s_currentTappId;
    private static String s_setupKey;

    private static final HashMap<Integer, String> s_tappURLParams = new HashMap<>();
    private static final HashMap<Integer, String> s_tappCallbacks = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        s_instance = this;
        // Facebook's SDK first: the session (SessionV2) reads its stored access token when built
        LoginManager.getInstance().initFBAccessToken();

        // The colours follow the site's theme colour and mode; built on first use.
        ColorManager.register(new ColorManager.IColorInitialize() {
            @Override
            public void initializeColorManager() {
                ColorManager.initialize(getDefaultColorSchemeColor(), SettingsManager.getINSTANCE().getThemeMode());
            }
        });
    }

    public static Context getAppContext() {
        return getAppContext(true);
    }

    /**
     * @param _localized true: the context in the language the user chose (if any); false: the plain
     *                   application context (for code that the language lookup itself uses).
     */
    public static Context getAppContext(boolean _localized) {
        if (!_localized || s_instance == null) {
            return s_instance;
        }
        String language = LocaleHelper.getCustomLanguage(s_instance);
        if (TextUtils.isEmpty(language)) {
            return s_instance;
        }
        if (s_localizedContext == null || !language.equals(s_localizedLanguage)) {
            s_localizedContext = LocaleHelper.wrap(s_instance, language);
            s_localizedLanguage = language;
        }
        return s_localizedContext;
    }

    /** The site's id as its deep-link scheme names it, e.g. 75502-04406. */
    public static String getSiteID() {
        return s_instance.getString(R.string.site_id1) + "-" + s_instance.getString(R.string.site_id2);
    }

    public static String getHockeyAppID() {
        return s_instance.getString(R.string.hockeyapp_id);
    }

    /** The hidden app mode's settings as saved by AppModePreferenceActivity, else the defaults. */
    public static AppModeSettings getAppModeSettings() {
        return AppModeSettings.load(s_instance);
    }

    // ----- the site's colours

    /** The site's theme colour, or the app's default colour while no settings are loaded. */
    public static int getDefaultColorSchemeColor() {
        String color = SettingsManager.getINSTANCE().getThemeColor();
        if (color != null) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                Logger.e(e);
            }
        }
        return s_instance.getResources().getColor(R.color.default_color_scheme);
    }

    /** The id of the colour scheme nearest to _color (its index in R.array.color_schemes). */
    public static int getColorSchemeID(int _color) {
        String[] schemes = s_instance.getResources().getStringArray(R.array.color_schemes);
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < schemes.length; i++) {
            int c = Color.parseColor(schemes[i]);
            long dr = Color.red(c) - Color.red(_color), dg = Color.green(c) - Color.green(_color), db = Color.blue(c) - Color.blue(_color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    // ----- user groups

    /** The logged-in user's groups (group 1: admin), or null while logged out. */
    public static ArrayList<UACGroup> getUACGroups() {
        return SessionV2.getActiveSession(s_instance).getUACGroups();
    }

    public static boolean isInUACGroup(int _groupId) {
        return isInUACGroup(_groupId, false);
    }

    /**
     * @param _onlyActive true: the user must also have the group switched on (the admin mode for
     *                    group 1).
     */
    public static boolean isInUACGroup(int _groupId, boolean _onlyActive) {
        ArrayList<UACGroup> groups = getUACGroups();
        if (groups != null) {
            for (UACGroup group : groups) {
                if (group.getGroupID() == _groupId && (!_onlyActive || group.isActive())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ----- device and installation

    /** Web view debugging may be offered to a debuggable build and to the site's admins. */
    public static boolean canWebViewDebugging() {
        return (s_instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 || isInUACGroup(1);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.startsWith("sdk");
    }

    /** A device that makes the store screenshots: its model is named in R.string.product_device_models. */
    public static boolean isProductDevice() {
        for (String model : s_instance.getString(R.string.product_device_models).split(",")) {
            if (model.trim().length() > 0 && model.trim().equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    private static String getInstaller() {
        return s_instance.getPackageManager().getInstallerPackageName(s_instance.getPackageName());
    }

    public static boolean isInstalledFromPlayStore() {
        return "com.android.vending".equals(getInstaller());
    }

    public static boolean isInstalledFromAmazonStore() {
        return "com.amazon.venezia".equals(getInstaller());
    }

    public static boolean isInstalledFromStore() {
        return isInstalledFromPlayStore() || isInstalledFromAmazonStore();
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static void sleep(int _millis) {
        try {
            Thread.sleep(_millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ----- Google API client (location)

    public static synchronized GoogleApiClient getGoogleApiClient() {
        if (s_googleApiClient == null) {
            s_googleApiClient = new GoogleApiClient.Builder(s_instance)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle _bundle) {
                            Logger.d("GoogleApiClient connected");
                        }

                        @Override
                        public void onConnectionSuspended(int _cause) {
                            Logger.d("GoogleApiClient suspended " + _cause);
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult _result) {
                            EventBus.getInstance().post(new OnGoogleApiClientConnectionFailed(_result.getErrorCode()));
                        }
                    })
                    .build();
        }
        return s_googleApiClient;
    }

    public static boolean isGoogleApiClientConnected() {
        return s_googleApiClient != null && s_googleApiClient.isConnected();
    }

    // ----- BLE server

    public static String getSetupKey() {
        return s_setupKey;
    }

    public static void setSetupKey(String _setupKey) {
        s_setupKey = _setupKey;
    }

    /** The service UUID the BLE server advertises: the setup key (or a UUID made from it); null without key. */
    public static String bleServiceUuid() {
        if (TextUtils.isEmpty(s_setupKey)) {
            return null;
        }
        try {
            return UUID.fromString(s_setupKey).toString();
        } catch (IllegalArgumentException e) {
            return UUID.nameUUIDFromBytes(s_setupKey.getBytes()).toString();
        }
    }

    // ----- app state

    public static boolean isActivityInForground() {
        return s_activityInForground;
    }

    public static void setIsActivityInForground(boolean _inForground) {
        s_activityInForground = _inForground;
    }

    public static boolean isAppFromBackground() {
        return s_appFromBackground;
    }

    public static void setAppFromBackground(boolean _fromBackground) {
        s_appFromBackground = _fromBackground;
    }

    /** Whether the splash screen has already started loading the site's data. */
    public static boolean IsSplashscreenGetSlitteData() {
        return s_splashscreenGetSlitteData;
    }

    public static void setIsSplashscreenGetSlitteData(boolean _value) {
        s_splashscreenGetSlitteData = _value;
    }

    public static boolean isReloadOnForground() {
        return s_reloadOnForground;
    }

    public static void setReloadOnForground(boolean _reload) {
        s_reloadOnForground = _reload;
    }

    public static boolean showRateDialog() {
        return s_showRateDialog;
    }

    public static void setShowRateDialog(boolean _show) {
        s_showRateDialog = _show;
    }

    public static boolean isPlayStream() {
        return s_playStream;
    }

    public static void setIsPlayStream(boolean _playing) {
        s_playStream = _playing;
    }

    /** The orientation to restore when a tapp gives back its requested one; -2: none. */
    public static int getCurrentScreenOrientation() {
        return s_currentScreenOrientation;
    }

    public static void setCurrentScreenOrientation(int _orientation) {
        s_currentScreenOrientation = _orientation;
    }

    public static void setCurrentTappId(int _tappId) {
        s_currentTappId = _tappId;
    }

    // ----- per tapp: URL parameters for its next load and a JS callback to run when it shows again

    /** Forgets the parameters and callbacks that tapps kept from an earlier start. */
    public static void clearFirstStartTapps() {
        synchronized (s_tappURLParams) {
            s_tappURLParams.clear();
        }
        synchronized (s_tappCallbacks) {
            s_tappCallbacks.clear();
        }
    }

    public static void addTappURLParam(int _tappId, String _params) {
        synchronized (s_tappURLParams) {
            s_tappURLParams.put(_tappId, _params);
        }
    }

    public static String getTappURLParam(int _tappId) {
        synchronized (s_tappURLParams) {
            return s_tappURLParams.get(_tappId);
        }
    }

    public static void removeTappURLParam(int _tappId) {
        synchronized (s_tappURLParams) {
            s_tappURLParams.remove(_tappId);
        }
    }

    public static void addTappCallback(int _tappId, String _callback) {
        synchronized (s_tappCallbacks) {
            s_tappCallbacks.put(_tappId, _callback);
        }
    }

    public static String getTappCallbacks(int _tappId) {
        synchronized (s_tappCallbacks) {
            return s_tappCallbacks.get(_tappId);
        }
    }

    public static void removeTappCallbacks(int _tappId) {
        synchronized (s_tappCallbacks) {
            s_tappCallbacks.remove(_tappId);
        }
    }
}
