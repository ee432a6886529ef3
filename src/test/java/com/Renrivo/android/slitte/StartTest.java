package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.MainScreenTest.launch;
import static com.Renrivo.android.slitte.MainScreenTest.shownUrl;
import static com.Renrivo.android.slitte.MainScreenTest.webView;
import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import com.Renrivo.android.slitte.manager.TabManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String TAPPS = "http://localhost:8089/tapps/";

    @After
    public void tearDown() {
        finishAll();
        TabManager.getINSTANCE().clearInstance();
    }

    @Test
    public void launcherShowsSplashThenMainScreenWithTheFirstTapp() {
        SlitteActivity main = launch();
        assertEquals(TAPPS + "news.html", shownUrl(main));
        pageLoaded(webView(main));
        // GET_GLOBAL_DATA from the page answers with the site's data
        assertTrue(jsCall(webView(main), "{\"action\":18,\"value\":{\"callback\":\"cb\"}}").startsWith("javascript:cb({\"siteId\":\"75502-04406\""));
    }

    @Test
    public void notificationAndDeepLinkOpenTheirTapp() {
        SlitteActivity main = launch(new Intent(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION).putExtra("tappId", "2"));
        idleFor(1000);
        assertEquals(TAPPS + "pictures.html", shownUrl(main));
        finishAll();
        main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("chayns-75502-04406://selectTapp?TappID=2")));
        idleFor(1000);
        assertEquals(TAPPS + "pictures.html", shownUrl(main));
    }

    @Test
    public void nfcCardReachesThePageThatListens() {
        SlitteActivity main = launch();
        pageLoaded(webView(main));
        jsCall(webView(main), "{\"action\":38,\"value\":{\"enabled\":true,\"callback\":\"nfc\"}}");
        // the system hands the card to the splash screen, which passes it on to the running main screen
        Activity splash = start(SlitteSplashScreenActivity.class, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x04, (byte) 0xA2, 0x1F}));
        deliver(main, shadowOf(splash).getNextStartedActivity());
        idleFor(1000);
        assertEquals("javascript:nfc({\"rfid\":\"04A21F\"})", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void qrCodeIntentShowsThePayByAppCardOnlyWithCodeAndName() {
        Activity splash = start(SlitteSplashScreenActivity.class, new Intent(SlitteSplashScreenActivity.SPLASH_INTENT_QR_CODE)
                .putExtra("INTENT_QR_CODE_DATA", new byte[] {1}).putExtra("INTENT_USERNAME_DATA", "Erika Muster"));
        Activity card = followNext(splash);
        assertTrue(card instanceof PayByAppCardActivity);
        assertEquals("Erika Muster", find(card.getWindow().getDecorView(), TextView.class).getText().toString());
        // without the name it starts as usual
        assertTrue(launch(new Intent(SlitteSplashScreenActivity.SPLASH_INTENT_QR_CODE).putExtra("INTENT_QR_CODE_DATA", new byte[] {1})) instanceof SlitteActivity);
    }
}
