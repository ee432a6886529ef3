package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.chayns.api.models.response.PushSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;
import com.Renrivo.android.chayns.api.network.ChaynsAPIClient;
import com.Renrivo.android.helpers.LocaleHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Globals.eDataTypes;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.client.Response;

/**
 * Syncs the app with the site API (ChaynsAPIClient), one intent after the other, off the main thread.
 * A data request (DataIntentFactory) loads its data and stores it where the app reads it
 * (SettingsManager: location and device settings, user push settings; the session: the user's
 * groups; TabManager: tapps and their suffixes; ResourceManager: the resource cache), posts the
 * events the screens wait for, and ends with OnUpdateCompleteEvent(type, success). Other intents
 * save: "SLITTE_SETTING" 1 the push settings (device and user), "SLITTE_MYCHAYNS_PUSH" 1 the
 * myChayns push list; "GET_MYCHAYNS_PUSH" 1 loads that list. The preference PREF_DEBUG_SERVER
 * (default false) sends all to the debug server.
 */
public class SlitteDataService extends IntentService {

    public static final String PREF_DEBUG_SERVER = "PREF_DEBUG_SERVER";

    private static final String EXTRA_DATA_TYPE = "SLITTE_DATA_TYPE";
    private static final String EXTRA_TAPP_ID = "SLITTE_TAPP_ID";

    public SlitteDataService() {
        super("SlitteDataService");
    }

    @Override
    protected void onHandleIntent(Intent _intent) {
        if (_intent == null) {
            return;
        }
        ChaynsAPIClient client = createClient(SlitteApp.getAppContext());
        if (_intent.getIntExtra("SLITTE_SETTING", 0) == 1) {
            savePushSettings(client);
        }
        if (_intent.getIntExtra("SLITTE_MYCHAYNS_PUSH", 0) == 1) {
            MyChaynsPushContents[] contents = MyChaynsPushManager.getINSTANCE().getMyChaynsPushContents();
            if (contents != null) {
                client.saveMyChaynsPush(contents);
            }
        }
        if (_intent.getIntExtra("GET_MYCHAYNS_PUSH", 0) == 1) {
            MyChaynsPushResponse response = client.getMyChaynsPush(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_MYCHAYNS_PUSH_TIMESTAMP", 0));
            if (isSuccess(response)) {
                MyChaynsPushManager.getINSTANCE().saveMyChaynsPushResponse(response);
            } else {
                MyChaynsPushManager.getINSTANCE().continueOnResponseError();
            }
        }
        if (_intent.hasExtra(EXTRA_TAPP_ID)) {
            TappsResponse response = client.getTapp(_intent.getIntExtra(EXTRA_TAPP_ID, 0));
            if (isSuccess(response)) {
                TabManager.getINSTANCE().saveSingleResponse(response);
                EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
            }
        }
        if (_intent.hasExtra(EXTRA_DATA_TYPE)) {
            eDataTypes type = eDataTypes.valueOf(_intent.getStringExtra(EXTRA_DATA_TYPE));
            boolean success = loadData(client, type);
            Logger.i("data " + type + (success ? " loaded" : " not loaded"));
            EventBus.getInstance().post(new OnUpdateCompleteEvent(type, success));
        }
    }

    /**
     * A client of the site API with the user's token (when logged in), the app's language and the
     * installer.
     */
    private static ChaynsAPIClient createClient(Context _context) {
        String language = LocaleHelper.getCustomLanguage(_context);
        return new ChaynsAPIClient(_context, Preferences.getPreference(_context, PREF_DEBUG_SERVER, false), false,
                LoginManager.getInstance().getWebToken(), language != null ? language : Locale.getDefault().getLanguage(),
                _context.getPackageManager().getInstallerPackageName(_context.getPackageName()));
    }

    /**
     * Loads the data of _type; true when every request it made succeeded.
     */
    private boolean loadData(ChaynsAPIClient _client, eDataTypes _type) {
        switch (_type) {
            case All:
                // & (not &&): every part runs, also after one failed
                boolean success = loadSettings(_client) & loadTapps(_client) & loadSuffixes(_client) & registerPush(_client);
                if (LoginManager.getInstance().getWebToken() != null) {
                    success &= loadUserPushSettings(_client);
                }
                if (SettingsManager.getINSTANCE().isResourceCaching()) {
                    ResourceManager.getINSTANCE().update();
                }
                return success;
            case Settings:
                return loadSettings(_client);
            case LocationSettings:
                LocationSettingsResponse locationSettings = _client.getLocationSettings();
                SettingsManager.getINSTANCE().saveLocationSetttingsResponse(locationSettings);
                return isSuccess(locationSettings);
            case Tabs:
                return loadTapps(_client);
            case Suffixes:
                return loadSuffixes(_client);
            case User:
                return loadUser(_client) & loadUserPushSettings(_client);
            case UserSettings:
                return loadUserPushSettings(_client);
            case PushRegistration:
                return registerPush(_client);
            case ADS:
                return isSuccess(_client.getAds(0));
            default:
                // Ticker and Album: the site API has no such data
                return false;
        }
    }

    private boolean loadSettings(ChaynsAPIClient _client) {
        LocationSettingsResponse locationSettings = _client.getLocationSettings();
        SettingsManager.getINSTANCE().saveLocationSetttingsResponse(locationSettings);
        DeviceSettingsResponse deviceSettings = _client.getDeviceSettings();
        SettingsManager.getINSTANCE().saveDeviceSettingsResponse(deviceSettings);
        return isSuccess(locationSettings) && isSuccess(deviceSettings);
    }

    /**
     * The tapps changed since TabManager's timestamp; an answer without tapps keeps those the app has.
     */
    private boolean loadTapps(ChaynsAPIClient _client) {
        TappsResponse response = _client.getTapps(TabManager.getINSTANCE().getTimestamp());
        if (!isSuccess(response)) {
            return false;
        }
        if (response.getData() != null && !response.getData().isEmpty()) {
            TabManager.getINSTANCE().saveResponse(response, true);
            EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
        }
        return true;
    }

    /**
     * All the tapps' suffixes (badges), handed to TabManager on the main thread, as it updates the
     * screen with them.
     */
    private boolean loadSuffixes(ChaynsAPIClient _client) {
        final TappSuffixesResponse response = _client.getTappSuffixes(0);
        if (!isSuccess(response)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TabManager.getINSTANCE().setSuffixes(response.getData());
            }
        });
        EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());
        return true;
    }

    /**
     * The logged-in user's groups (group 1: admin), handed to the session; the tapps they show change.
     */
    private boolean loadUser(ChaynsAPIClient _client) {
        UserResponse response = _client.getUser();
        if (!isSuccess(response) || response.getData() == null || !response.getData().isJsonObject()) {
            return false;
        }
        ArrayList<UACGroup> groups = new Gson().fromJson(response.getData().getAsJsonObject().get("uacGroups"),
                new TypeToken<ArrayList<UACGroup>>() { }.getType());
        LoginManager.getInstance().getTobitSession().setUACGroups(groups);
        EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
        return true;
    }

    private boolean loadUserPushSettings(ChaynsAPIClient _client) {
        PushSettingsResponse response = _client.getUserPushSettings();
        if (!isSuccess(response)) {
            return false;
        }
        if (response.getData() != null && !response.getData().isEmpty()) {
            SettingsManager.getINSTANCE().saveUserPushSettings(response.getData());
        }
        return true;
    }

    /**
     * Sends the device's push token and push settings; false while the device has no token.
     */
    private boolean registerPush(ChaynsAPIClient _client) {
        String token = C2DMessaging.getRegistrationId(SlitteApp.getAppContext());
        return token != null && isSaved(_client.saveDeviceToken(token))
                && isSaved(_client.saveDevicePushSettings(SettingsManager.getINSTANCE().getPushSettings()));
    }

    /**
     * Saves the push settings for the device and, when logged in, for the user; marks them saved
     * when that worked.
     */
    private void savePushSettings(ChaynsAPIClient _client) {
        boolean saved = isSaved(_client.saveDevicePushSettings(SettingsManager.getINSTANCE().getPushSettings()));
        if (saved && LoginManager.getInstance().getWebToken() != null) {
            saved = isSaved(_client.saveUserPushSettings(SettingsManager.getINSTANCE().getPushSettings()));
        }
        if (saved) {
            SettingsManager.getINSTANCE().setPushSaved(true);
        }
    }

    private static boolean isSuccess(BaseResponse<?> _response) {
        return _response != null && _response.isSuccess();
    }

    private static boolean isSaved(Response _response) {
        return _response != null && _response.getStatus() >= 200 && _response.getStatus() < 300;
    }

    /**
     * The intents that ask SlitteDataService for data.
     */
    public static class DataIntentFactory {

        public static Intent createDataRequestIntent(eDataTypes _type) {
            Intent intent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
            intent.putExtra(EXTRA_DATA_TYPE, _type.name());
            return intent;
        }

        /**
         * _id names what changed (the ChaynsID area, for Suffixes); as the site API answers the data
         * of _type as a whole, the whole is loaded again.
         */
        public static Intent createDataRequestIntent(eDataTypes _type, int _id) {
            return createDataRequestIntent(_type);
        }

        /**
         * Loads the one tapp _tappId again.
         */
        public static Intent createTappRequest(int _tappId) {
            return new Intent(SlitteApp.getAppContext(), SlitteDataService.class).putExtra(EXTRA_TAPP_ID, _tappId);
        }
    }
}
