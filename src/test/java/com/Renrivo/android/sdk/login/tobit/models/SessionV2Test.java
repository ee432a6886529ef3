package com.Renrivo.android.sdk.login.tobit.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** The session against the sign-in stand-in of the stub server (TobitLoginNetV2 makes the calls). */
@RunWith(RobolectricTestRunner.class)
public class SessionV2Test {

    private final Context m_context = RuntimeEnvironment.getApplication();
    private final List<String> m_logins = new ArrayList<>();

    @Before
    public void setUp() {
        StubServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the session an earlier test left (the main screen logs out at its start) is not this test's
        SessionV2.getActiveSession(m_context).clearSession();
        Preferences.setPreference(m_context, "SESSION_STATUS", SessionStatus.NOT_LOGGED_IN.ordinal());
    }

    @After
    public void tearDown() {
        SessionV2.getActiveSession(m_context).clearSession();
    }

    private SessionV2 session() {
        return SessionV2.getActiveSession(m_context, (_new, _old) -> m_logins.add(_new + "<-" + _old));
    }

    private static String webToken(String _personID, String _firstName, long _seconds) {
        JsonObject person = new JsonObject();
        person.addProperty("PersonID", _personID);
        person.addProperty("FirstName", _firstName);
        person.addProperty("LastName", "Tester");
        return LoginEndpoints.webToken(person, _seconds);
    }

    private String lastLogin() {
        return m_logins.get(m_logins.size() - 1);
    }

    @Test
    public void webTokenOpensTheSession() {
        SessionV2 session = session();
        String handed = webToken("P-1", "Ada", 600);
        session.openSession(LoginTypes.Tobit, handed);

        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());
        assertEquals("LOGGED_IN<-NOT_LOGGED_IN", lastLogin());
        assertNotEquals(handed, session.getShortToken());
        assertEquals("P-1", session.getShortTokenData().getPersonID());
        assertEquals("Ada Tester", session.getShortTokenData().getName());
        assertEquals(session.getShortToken(), Preferences.getPreference(m_context, "SHORT_TOKEN", null));
    }

    @Test
    public void aliasAndPasswordOpenTheSessionWithThePasswordsHash() {
        SessionV2 session = session();
        session.openSession(webToken("P-1", "Ada", 600), "ada", "secret");

        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());
        assertTrue(session.getPassword(), session.getPassword().matches("[0-9a-f]{32}"));
    }

    @Test
    public void providerTokenOpensTheSessionAndAnswersTheLoginCallback() {
        SessionV2 session = session();
        List<Boolean> answers = new ArrayList<>();
        session.openSession(LoginTypes.Google, "google-access-token", 378, answers::add);

        assertEquals(List.of(true), answers);
        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());
        assertEquals(378, session.getLocationID());
        assertEquals(session.getLongToken(), Preferences.getPreference(m_context, "LONG_TOKEN", null));
        assertTrue(session.getShortTokenData().getPersonID().startsWith("STB-"));
    }

    @Test
    public void renewGivesNewTokensAndTheLongTokenOnlyOnceADay() {
        SessionV2 session = session();
        session.openSession(LoginTypes.Tobit, webToken("P-1", "Ada", 600));
        String longToken = session.getLongToken();
        String shortToken = session.getShortToken();

        // the handed-in token has no date: it counts as older than a day and is renewed too
        session.forceRenewToken();
        assertNotEquals(longToken, session.getLongToken());
        assertNotEquals(shortToken, session.getShortToken());
        assertEquals("P-1", session.getShortTokenData().getPersonID());
        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());

        longToken = session.getLongToken();
        shortToken = session.getShortToken();
        session.forceRenewToken();
        assertEquals(longToken, session.getLongToken());
        assertNotEquals(shortToken, session.getShortToken());
    }

    @Test
    public void logoutEndsTheSessionAndClearsWhatItStored() {
        SessionV2 session = session();
        session.openSession(LoginTypes.Tobit, webToken("P-1", "Ada", 600));
        session.logout();

        assertEquals(SessionStatus.FORCE_LOGOUT, session.getSessionStatus());
        assertEquals(LoginTypes.None, session.getLoginType());
        assertNull(session.getShortTokenData());
        for (String key : new String[] {"SHORT_TOKEN", "LONG_TOKEN", "ALIAS", "PASSWORD", "UAC_GROUPS"}) {
            assertFalse(key, Preferences.exists(m_context, key));
        }
        session.clearSession();
        SessionV2 restarted = session();
        assertNull(restarted.getShortToken());
        assertNull(restarted.getLongToken());
        assertEquals(LoginTypes.None, restarted.getLoginType());
    }

    @Test
    public void expiredOrRefusedTokenForcesALogout() {
        SessionV2 session = session();
        session.openSession(LoginTypes.Tobit, webToken("P-1", "Ada", -60));
        assertEquals(SessionStatus.FORCE_LOGOUT, session.getSessionStatus());
        assertEquals("FORCE_LOGOUT<-NOT_LOGGED_IN", lastLogin());
        assertFalse(Preferences.exists(m_context, "LONG_TOKEN"));

        session.openSession(LoginTypes.Tobit, "not.a.token");
        assertEquals(SessionStatus.FORCE_LOGOUT, session.getSessionStatus());
        assertNull(session.getLongToken());
    }

    @Test
    public void failedRenewForcesALogout() throws InterruptedException {
        SessionV2 session = session();
        session.openSession(LoginTypes.Tobit, webToken("P-1", "Ada", 2));
        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());

        Thread.sleep(3000);
        session.forceRenewToken();
        assertEquals(SessionStatus.FORCE_LOGOUT, session.getSessionStatus());
        assertTrue(m_logins.contains("FORCE_LOGOUT<-LOGGED_IN"));
        assertNull(session.getShortToken());
        assertFalse(Preferences.exists(m_context, "SHORT_TOKEN"));
    }

    @Test
    public void loginWhileLoggedInSwitchesToTheNewPerson() {
        SessionV2 session = session();
        session.openSession(LoginTypes.Tobit, webToken("P-1", "Ada", 600));
        session.openSession(LoginTypes.Tobit, webToken("P-2", "Alan", 600));

        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());
        assertEquals("LOGGED_IN<-LOGGED_IN", lastLogin());
        assertEquals("P-2", session.getShortTokenData().getPersonID());
    }

    @Test
    public void storedFacebookLoginOpensTheSessionAndFacebookLogoutIsReported() {
        NewFacebookManager facebook = NewFacebookManager.getINSTANCE();
        facebook.initAccessToken(m_context, R.string.facebook_app_id);
        AccessToken.setCurrentAccessToken(new AccessToken("fb-access-token", "0", "4711", null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null));
        List<Object> events = new ArrayList<>();
        Object subscriber = new Object() {
            @Subscribe
            public void on(OnLogoutDoneEvent _event) {
                events.add(_event);
            }
        };
        EventBus.getInstance().register(subscriber);

        // no login type stored: the Facebook access token makes it a Facebook login
        SessionV2 session = session();
        assertEquals(LoginTypes.Facebook, session.getLoginType());
        assertEquals(SessionStatus.LOGGED_IN, session.getSessionStatus());

        facebook.logout();
        ShadowLooper.idleMainLooper();
        EventBus.getInstance().unregister(subscriber);
        assertNull(facebook.getAccessToken());
        assertEquals(1, events.size());
    }
}
