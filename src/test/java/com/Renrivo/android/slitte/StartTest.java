package com.Renrivo.android.slitte;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenMainScreenWithTheFirstTapp() {
        useStubServer();
        loadSite();
        Activity splash = start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity main = followNext(splash);
        assertTrue(main instanceof SlitteActivity);
        ChaynsWebView webView = find(main.getWindow().getDecorView(), ChaynsWebView.class);
        assertEquals("http://localhost:8089/tapps/news.html", shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView);
        // GET_GLOBAL_DATA from the page answers with the site's data
        assertTrue(jsCall(webView, "{\"action\":18,\"value\":{\"callback\":\"cb\"}}").startsWith("javascript:cb({\"siteId\":\"75502-04406\""));
    }
}
