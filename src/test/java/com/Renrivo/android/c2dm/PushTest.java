package com.Renrivo.android.c2dm;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.service.PushProcessorService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StubServer m_server;

    @Before
    public void setUp() {
        m_server = useStubServer();
        loadSite();
        loadPushSites();
        // the push service holds the permission that the receiver asks of its senders
        shadowOf(app()).grantPermissions("com.google.android.c2dm.permission.SEND");
    }

    /** The sites the device gets pushes from, loaded as the push settings screen loads them. */
    private static void loadPushSites() {
        app().startService(new Intent(app(), SlitteDataService.class).putExtra("GET_MYCHAYNS_PUSH", 1));
        runStartedServices(SlitteDataService.class);
    }

    /** Delivers a push as the push service does: one string extra per field, objects as JSON text. */
    private static Notification deliver(int _pushId, int _locationId) {
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("pushId", String.valueOf(_pushId))
                .putExtra("aps", "{\"alert\":{\"title\":\"Order " + _pushId + "\",\"body\":\"2 cakes to table " + _pushId + "\"},\"category\":\"order\"}")
                .putExtra("tp1", "{\"locationId\":\"" + _locationId + "\",\"tappId\":\"3\",\"actions\":[{\"buttonId\":1,\"url\":\"http://localhost:8089/push/order/accept\"}]}"));
        idle();
        return shown(_pushId);
    }

    private static Notification shown(int _id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(_id);
    }

    /** Presses the notification's button _index as the system does, with _reply typed when given. */
    private static void press(Notification _notification, int _index, String _reply) throws Exception {
        Notification.Action action = _notification.actions[_index];
        Intent fillIn = new Intent();
        if (_reply != null) {
            Bundle results = new Bundle();
            results.putCharSequence("DIRECT_REPLY_KEY", _reply);
            RemoteInput.addResultsToIntent(action.getRemoteInputs(), fillIn, results);
        }
        action.actionIntent.send(app(), 0, fillIn);
        runStartedServices(PushProcessorService.class);
    }

    @Test
    public void pushIsShownReachesTheOpenPageAndItsTapOpensTheSiteView() throws Exception {
        Activity main = followNext(start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        ChaynsWebView webView = find(main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(webView);
        // the main screen's start logs out (the site has no Facebook connect), which forgets the sites
        loadPushSites();

        Notification push = deliver(7, 77890);
        assertEquals("Order 7", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 cakes to table 7", push.extras.getString(Notification.EXTRA_TEXT));
        // the buttons of the push's category in the site's settings
        assertEquals("Accept", push.actions[0].title);
        assertEquals("Open", push.actions[1].title);
        String event = shadowOf(webView).getLastLoadedUrl();
        assertTrue(event, event.startsWith("javascript:var chaynsEventPush") && event.contains("\"pushId\":7") && event.contains("\"key\":\"order\""));

        push.contentIntent.send();
        assertNotNull(runStartedServices(PushProcessorService.class));
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION, splash.getAction());
        Bundle site = splash.getBundleExtra("chaynsSite");
        assertEquals("75502-04406", site.getString("INTENT_SITEID"));
        assertEquals("Cafe am Markt", site.getString("INTENT_EXTRA_TITLE"));
        Activity next = followNext(start(SlitteSplashScreenActivity.class, splash));
        assertTrue(next instanceof SlitteActivity);
        assertEquals("75502-04406", next.getIntent().getBundleExtra("chaynsSite").getString("INTENT_SITEID"));
    }

    @Test
    public void buttonWithReplyPostsToItsUrlAndCancelsItsPushOfTheGroup() throws Exception {
        Notification first = deliver(7, 77890);
        Notification second = deliver(8, 77890);
        // two pushes: one summary over both
        assertEquals(2, shown(C2DMMessageManager.SUMMARY_ID).number);

        press(second, 0, "on my way");
        String posted = null;
        for (int i = 0; i < 100 && posted == null; i++) {
            Thread.sleep(50);
            posted = m_server.getSaved("push/order/accept");
        }
        assertTrue(posted, posted.contains("\"pushId\":8") && posted.contains("\"actionId\":1") && posted.contains("\"value\":\"on my way\""));
        assertNull(shown(8));
        assertNotNull(shown(7));
        assertNotNull(shown(C2DMMessageManager.SUMMARY_ID));
        // the last push of the group takes the summary with it
        press(first, 0, null);
        assertNull(shown(7));
        assertNull(shown(C2DMMessageManager.SUMMARY_ID));
        assertEquals(0, C2DMMessageManager.getInstance().getNotificationCounter());
    }

    @Test
    public void buttonWithoutUrlOnlyOpensTheAppAndASwitchedOffSiteShowsNothing() throws Exception {
        String posted = m_server.getSaved("push/order/accept");
        press(deliver(7, 77890), 1, null);
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(2, splash.getIntExtra("buttonId", 0));
        Thread.sleep(300);
        assertSame(posted, m_server.getSaved("push/order/accept"));

        // the second site of the list is switched off
        assertNull(deliver(9, 77891));
    }
}
