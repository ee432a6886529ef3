package com.Renrivo.android.slitte.web;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebTest {

    @After
    public void tearDown() {
        finishAll();
    }

    @Test
    public void loadsTheSiteAndOffersNotificationsOnTheSecondVisit() {
        StubServer server = useStubServer();
        loadSite();
        String url = StubServer.url("tapps/news.html");
        Intent intent = new Intent(app(), SimpleWebActivity.class)
                .putExtra(SimpleWebActivity.INTENT_EXTRA_URL_EXTERN, url)
                .putExtra(SimpleWebActivity.INTENT_EXTRA_TITLE, "Corner Shop")
                .putExtra(SimpleWebActivity.INTENT_SITEID, "75502-04409")
                .putExtra(SimpleWebActivity.INTENT_MAIN_COLOR, "#8b4513");
        AlertDialog offer = null;
        for (int visit = 1; visit <= 2; visit++) {
            ActivityController<SimpleWebActivity> view = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup();
            WebView webView = view.get().findViewById(R.id.myWebView);
            assertEquals(url, shadowOf(webView).getLastLoadedUrl());
            pageLoaded(webView);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(visit == 2, offer != null && offer.isShowing());
            if (visit == 1) {
                view.pause().stop().destroy();
            }
        }
        assertEquals("Corner Shop would like to send you notifications.", ((TextView) offer.findViewById(R.id.notificationsText)).getText().toString());
        offer.findViewById(R.id.notificationsAllow).performClick();
        idle();
        runStartedServices(SlitteDataService.class);
        String saved = server.getSaved("api/Device/MyChaynsPush");
        assertTrue(saved, saved.contains("\"siteId\":\"75502-04409\"},\"enabled\":true"));
    }
}
