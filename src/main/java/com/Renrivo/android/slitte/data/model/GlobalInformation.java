package com.Renrivo.android.slitte.data.model;

import android.os.Build;

import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.google.gson.Gson;

import java.util.Locale;

/**
 * The site's, the tapp's, the user's and the app's data as a page gets them (GET_GLOBAL_INFORMATION,
 * ChaynsDocumentReady), taken when it is made; toString() is its JSON.
 */
public class GlobalInformation extends com.Renrivo.android.chayns.calls.data.GlobalInformation {

    private String siteId;
    private int locationId;
    private String locationName;
    private String locationPersonId;
    private String domain;
    private String color;
    private int colorMode;
    private int fontId;
    private String language;
    private int tappId;
    private boolean isLoggedIn;
    private String personId;
    private int userId;
    private String firstName;
    private String lastName;
    private String accessToken;
    private boolean isAdminMode;
    private String os = "Android";
    private String osVersion = Build.VERSION.RELEASE;
    private String deviceModel = Build.MODEL;
    private int appVersion;

    public GlobalInformation(Tab _tab) {
        SettingsManager settings = SettingsManager.getINSTANCE();
        LoginManager login = LoginManager.getInstance();
        siteId = SlitteApp.getSiteID();
        locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        locationName = settings.getLocationName();
        locationPersonId = settings.getLocationPersonID();
        domain = settings.getDomain();
        color = settings.getThemeColor();
        colorMode = settings.getThemeMode().ordinal();
        fontId = settings.getFont();
        String customLanguage = LocaleHelper.getCustomLanguage(SlitteApp.getAppContext());
        language = customLanguage != null ? customLanguage : Locale.getDefault().getLanguage();
        tappId = _tab != null ? _tab.getTappID() : 0;
        isLoggedIn = login.isLoggedIn();
        if (isLoggedIn) {
            personId = login.getPersonID();
            userId = login.getTobitUserID();
            firstName = login.getFirstName();
            lastName = login.getLastName();
            accessToken = login.getWebToken();
            isAdminMode = SlitteApp.isInUACGroup(1, true);
        }
        appVersion = StaticMethods.getVersionCode(SlitteApp.getAppContext());
    }

    public static GlobalInformation getGlobalInformation(Tab _tab) {
        return new GlobalInformation(_tab);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
