package com.Renrivo.android.slitte.service;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.slitte.Globals.eDataTypes;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.SlitteDataService.DataIntentFactory;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.LoginEndpoints;

/** J16: the data service loads the site from the site API (the stub server) and saves push settings. */
@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    private final List<Object> m_events = new ArrayList<>();

    @Before
    public void setUp() {
        useStubServer();
        // the session's requests (AsyncTask) run at once
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventBus.getInstance().register(this);
        // what the app had before: another name, one old tapp
        SettingsManager.getINSTANCE().saveLocationSetttingsResponse(new Gson().fromJson(
                "{\"success\":true,\"data\":{\"locationName\":\"Old\",\"design\":{\"color\":\"000000\"}}}", LocationSettingsResponse.class));
        TabManager.getINSTANCE().saveResponse(new Gson().fromJson("{\"success\":true,\"data\":[{\"id\":9,\"name\":\"Old\"}]}", TappsResponse.class), true);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(this);
        LoginManager.getInstance().clearTobitSession();
    }

    @Subscribe
    public void on(OnUpdateCompleteEvent _event) {
        m_events.add(_event.getDataType() + ":" + _event.isSuccess());
    }

    @Subscribe
    public void on(OnTabsChangedEvent _event) {
        m_events.add("tabs");
    }

    private static void run(Intent _intent) {
        Robolectric.buildIntentService(SlitteDataService.class, _intent).create().handleIntent();
        idle();
    }

    private static List<String> tappNames() {
        List<String> names = new ArrayList<>();
        for (Tab tab : TabManager.getINSTANCE().getTappsFlat()) {
            names.add(tab.getName());
        }
        return names;
    }

    @Test
    public void loadingAllStoresTheSiteThatSettingsManagerAnswersFrom() {
        loadSite();
        assertEquals("Cafe am Markt", SettingsManager.getINSTANCE().getLocationName());
        assertEquals("#8b4513", SettingsManager.getINSTANCE().getThemeColor());
        assertEquals(2, SettingsManager.getINSTANCE().getPushTypes().size());
        // the leaves a logged-out user may open, in their order
        assertEquals(List.of("News", "Pictures", "Drinks", "Cakes", "Imprint"), tappNames());
        // no push token on this device: the push registration part fails
        assertEquals(List.of("tabs", "All:false"), m_events);
    }

    @Test
    public void savedPushSettingsAreReadBack() {
        LoginManager.getInstance().openTobitSession(LoginEndpoints.webToken(new JsonObject(), 600));
        idle();
        PushSetting setting = SettingsManager.getINSTANCE().getPushSetting(2);
        setting.setDisplay(false);
        setting.setVoice(true);
        SettingsManager.getINSTANCE().savePushSetting(setting);
        shadowOf(app()).clearStartedServices();
        SettingsManager.getINSTANCE().sendPushSettings();
        assertFalse(SettingsManager.getINSTANCE().isPushSaved());
        run(shadowOf(app()).getNextStartedService());
        assertTrue(SettingsManager.getINSTANCE().isPushSaved());

        PushSetting changed = new PushSetting();
        changed.setId(2);
        changed.setDisplay(true);
        SettingsManager.getINSTANCE().savePushSetting(changed);
        run(DataIntentFactory.createDataRequestIntent(eDataTypes.UserSettings));
        assertFalse(SettingsManager.getINSTANCE().getPushSetting(2).isDisplay());
        assertTrue(SettingsManager.getINSTANCE().getPushSetting(2).getVoice());
    }

    @Test
    public void refusedAnswersKeepWhatTheAppHas() {
        // not logged in: the user's settings are refused (401, success false)
        run(DataIntentFactory.createDataRequestIntent(eDataTypes.UserSettings));
        // an unknown tapp: 404, success false
        run(DataIntentFactory.createTappRequest(999));
        assertEquals(List.of("UserSettings:false"), m_events);
        assertEquals(List.of("Old"), tappNames());
    }

    @Test
    public void withoutTheDebugFlagTheServiceAsksTheReleaseServer() {
        // the release address is out of reach here: the request fails and the app keeps its site
        Preferences.setPreference(app(), SlitteDataService.PREF_DEBUG_SERVER, false);
        run(DataIntentFactory.createDataRequestIntent(eDataTypes.Settings));
        assertEquals(List.of("Settings:false"), m_events);
        assertEquals("Old", SettingsManager.getINSTANCE().getLocationName());
    }
}
