package com.Renrivo.android.slitte.manager;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.LoginEndpoints;

/** J14, J15, J27: log in (from a tapp, on the login screen), renew, log out; against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final List<String> m_events = new ArrayList<>();

    @Before
    public void setUp() {
        useStubServer();
        loadSite();
        EventBus.getInstance().register(this);
    }

    @After
    public void tearDown() {
        finishAll();
        EventBus.getInstance().unregister(this);
        LoginManager.getInstance().clearTobitSession();
    }

    @Subscribe
    public void on(OnLoggedInEvent _event) {
        m_events.add("in:" + _event.isSuccess());
    }

    @Subscribe
    public void on(OnLoggedOutEvent _event) {
        m_events.add("out");
    }

    /** A web token of the sign-in service for Ada Tester (P-1) that expires in _seconds. */
    private static String token(long _seconds) {
        JsonObject person = new JsonObject();
        person.addProperty("PersonID", "P-1");
        person.addProperty("FirstName", "Ada");
        person.addProperty("LastName", "Tester");
        return LoginEndpoints.webToken(person, _seconds);
    }

    private static ChaynsWebView page(Activity _activity) {
        ChaynsWebView page = find(_activity.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(page);
        return page;
    }

    /** Runs the main looper until _event was posted (the session's requests run in the background). */
    private void until(String _event) {
        for (int i = 0; i < 60 && !m_events.contains(_event); i++) {
            idle();
        }
        assertTrue(_event, m_events.contains(_event));
    }

    private void login(String _webToken) {
        LoginManager.getInstance().openTobitSession(_webToken);
        until("in:true");
    }

    /** A login page's token handed in through the bridge of the login screen. */
    private static void loginScreen(String _webToken) {
        TobitLoginActivity screen = start(TobitLoginActivity.class, new Intent(app(), TobitLoginActivity.class));
        jsCall(page(screen), "{\"action\":52,\"value\":{\"tobitAccessToken\":\"" + _webToken + "\"}}");
        assertTrue(screen.isFinishing());
    }

    /** Renews the web token as the app does (on return to the foreground) once its cache time has run out. */
    private static void renewWhenDue() throws ReflectiveOperationException {
        Field cacheControl = SessionV2.class.getDeclaredField("cacheConrol");
        cacheControl.setAccessible(true);
        cacheControl.setLong(LoginManager.getInstance().getTobitSession(), System.currentTimeMillis() - 1);
        LoginManager.getInstance().renewWebToken();
    }

    @Test
    public void loginFromATappOpensTheSessionWithTheLoginPagesToken() {
        SlitteActivity main = start(SlitteActivity.class, new Intent(app(), SlitteActivity.class));
        ChaynsWebView page = page(main);
        jsCall(page, "{\"action\":54,\"value\":{\"callback\":\"cb\"}}");
        // the login page opens in a custom tab ...
        assertEquals("http://localhost:8089/tapps/login.html?siteId=75502-04406", shadowOf(main).getNextStartedActivity().getDataString());
        // ... which hands the token back through the site's scheme, the splash screen and the main screen
        Activity splash = start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("chayns-75502-04406://login?accessToken=" + token(600))));
        deliver(main, shadowOf(splash).getNextStartedActivity());
        until("in:true");

        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("Ada Tester", LoginManager.getInstance().getName());
        assertEquals("P-1", LoginManager.getInstance().getPersonID());
        assertEquals(List.of("in:true"), m_events);
        assertEquals("javascript:cb({\"loggedIn\":true})", shadowOf(page).getLastLoadedUrl());
        // the person's accounts (cards) are loaded with the login
        assertEquals("131-00002", AccountManager.getInstance().loadAccountForRFID("04A1B2C3D4").getPersonId());
    }

    @Test
    public void renewGivesANewTokenAndLogoutEndsTheSession() throws ReflectiveOperationException {
        login(token(600));
        String webToken = LoginManager.getInstance().getWebToken();
        // a token within its cache time is kept; once that has run out, renewing gives a new one
        LoginManager.getInstance().renewWebToken();
        idle();
        assertEquals(webToken, LoginManager.getInstance().getWebToken());
        renewWhenDue();
        for (int i = 0; i < 60 && webToken.equals(LoginManager.getInstance().getWebToken()); i++) {
            idle();
        }
        assertNotEquals(webToken, LoginManager.getInstance().getWebToken());
        assertTrue(LoginManager.getInstance().isLoggedIn());
        assertEquals("P-1", LoginManager.getInstance().getPersonID());

        LoginManager.getInstance().logout(false);
        idle();
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getWebToken());
        assertNull(LoginManager.getInstance().getName());
        for (String key : new String[] {"SHORT_TOKEN", "LONG_TOKEN", "PREF_SAVED_USER_NAME"}) {
            assertFalse(key, Preferences.exists(app(), key));
        }
        assertNull(AccountManager.getInstance().loadAccountForRFID("04A1B2C3D4"));
        assertEquals(List.of("in:true", "out"), m_events);
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));
    }

    @Test
    public void theLoginScreensPageLogsInAndATappsPageLogsOut() {
        TobitLoginActivity screen = start(TobitLoginActivity.class, new Intent(app(), TobitLoginActivity.class));
        ChaynsWebView loginPage = find(screen.getWindow().getDecorView(), ChaynsWebView.class);
        assertEquals("http://localhost:8089/tapps/login.html?siteId=75502-04406", shadowOf(loginPage).getLastLoadedUrl());
        pageLoaded(loginPage);
        // Facebook's button with parameters: this screen shows no tapp to take them
        jsCall(loginPage, "{\"action\":53,\"value\":{\"params\":\"fb=1\",\"callback\":\"fb\"}}");
        jsCall(loginPage, "{\"action\":52,\"value\":{\"tobitAccessToken\":\"" + token(600) + "\"}}");
        assertTrue(screen.isFinishing());
        until("in:true");
        assertEquals("P-1", LoginManager.getInstance().getPersonID());

        ChaynsWebView page = page(start(SlitteActivity.class, new Intent(app(), SlitteActivity.class)));
        jsCall(page, "{\"action\":56,\"value\":{\"onlyFacebook\":false}}");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertEquals(List.of("in:true", "out"), m_events);
    }

    @Test
    public void anExpiredTokenOrAFailedRenewEndsInALogout() throws Exception {
        loginScreen(token(-60));
        until("out");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertFalse(Preferences.exists(app(), "LONG_TOKEN"));

        // the sign-in service refuses to renew a token that has expired meanwhile
        login(token(2));
        Thread.sleep(3000);
        m_events.clear();
        renewWhenDue();
        until("out");
        assertFalse(LoginManager.getInstance().isLoggedIn());
        assertNull(LoginManager.getInstance().getWebToken());
    }

    @Test
    public void providerLoginRunsOnlyFromTheLoginScreen() {
        SlitteActivity main = start(SlitteActivity.class, new Intent(app(), SlitteActivity.class));
        ChaynsWebView page = page(main);
        jsCall(page, "{\"action\":160,\"value\":{\"provider\":3}}");
        jsCall(page, "{\"action\":160,\"value\":{\"provider\":2}}");
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // on the login screen, Amazon's sign-in ends cancelled and hides the screen's wait cursor
        TobitLoginActivity screen = start(TobitLoginActivity.class, new Intent(app(), TobitLoginActivity.class));
        screen.showWaitCursor();
        idle();
        ProgressBar waitCursor = find(screen.getWindow().getDecorView(), ProgressBar.class);
        assertEquals(View.VISIBLE, waitCursor.getVisibility());
        jsCall(page(screen), "{\"action\":160,\"value\":{\"provider\":3}}");
        assertEquals(View.GONE, waitCursor.getVisibility());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void loginWhileLoggedIn() {
        login(token(600));
        SlitteActivity main = start(SlitteActivity.class, new Intent(app(), SlitteActivity.class));
        // the page's login answers at once, no login page opens
        assertEquals("javascript:cb({\"loggedIn\":true})", jsCall(page(main), "{\"action\":54,\"value\":{\"callback\":\"cb\"}}"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // another person's token from the login screen: the session changes to that person
        JsonObject person = new JsonObject();
        person.addProperty("PersonID", "P-2");
        person.addProperty("FirstName", "Alan");
        loginScreen(LoginEndpoints.webToken(person, 600));
        for (int i = 0; i < 60 && !"P-2".equals(LoginManager.getInstance().getPersonID()); i++) {
            idle();
        }
        idle();
        assertEquals("P-2", LoginManager.getInstance().getPersonID());
        assertEquals("Alan", Preferences.getPreference(app(), "PREF_SAVED_USER_NAME", null));
        assertEquals(List.of("in:true"), m_events);
    }
}
