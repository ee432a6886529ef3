package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.slitte.web.call.GeoLocationTest.gpsFix;
import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    private static final String STATE = "{\"action\":125,\"value\":{\"callback\":\"state\"}}";

    private StubServer m_server;
    private Activity m_main;
    private ChaynsWebView m_webView;
    private ServiceController<LocationTrackingService> m_service;

    private void showPage() {
        m_server = useStubServer();
        loadSite();
        m_main = followNext(start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        m_webView = find(m_main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(m_webView);
    }

    /** LOCATION_TRACKING from the page: GPS every second to /location/_name, for _timeout ms. */
    private void track(String _name, int _timeout) {
        jsCall(m_webView, "{\"action\":124,\"value\":{\"enabled\":true,\"interval\":1000,\"trackingType\":0,\"timeout\":" + _timeout
                + ",\"postUrl\":\"" + StubServer.url("location/" + _name) + "\"}}");
    }

    /** Android starts the service the app asked for, and destroys it when it stopped itself. */
    private boolean followService() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (new ComponentName(app(), LocationTrackingService.class).equals(intent.getComponent())) {
                m_service = Robolectric.buildService(LocationTrackingService.class, intent).create().startCommand(0, 1);
            }
        }
        if (m_service != null && shadowOf(m_service.get()).isStoppedBySelf()) {
            m_service.destroy();
            m_service = null;
        }
        idle();
        return m_service != null;
    }

    /** The positions the stub server got at /location/_name, once _count are there (or a while has passed). */
    private JsonArray posted(String _name, int _count) {
        JsonArray posted = new JsonArray();
        for (int i = 0; i < 40 && posted.size() < _count; i++) {
            idle();
            String saved = m_server.getSaved("location/" + _name);
            posted = saved == null ? posted : JsonParser.parseString(saved).getAsJsonArray();
        }
        return posted;
    }

    @After
    public void close() {
        if (m_service != null) {
            m_service.destroy();
        }
        finishAll();
    }

    @Test
    public void trackingPostsEachPositionAndAnswersItsState() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        showPage();
        track("tour", 60000);
        assertTrue(followService());
        assertEquals("javascript:state({\"active\":true,\"timeRemaining\":60000})", jsCall(m_webView, STATE));

        gpsFix(52.1, 7.2, 0);
        gpsFix(52.2, 7.3, 0);
        JsonArray posted = posted("tour", 2);
        assertEquals(2, posted.size());
        assertEquals(52.2, posted.get(1).getAsJsonObject().get("latitude").getAsDouble(), 0);

        // the page stops it
        jsCall(m_webView, "{\"action\":124,\"value\":{\"enabled\":false}}");
        assertEquals(LocationTrackingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        m_service.destroy();
        m_service = null;
        assertEquals("javascript:state({\"active\":false,\"timeRemaining\":0})", jsCall(m_webView, STATE));
    }

    @Test
    public void trackingStopsAtItsTimeout() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        showPage();
        track("timeout", 5000);
        assertTrue(followService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("javascript:state({\"active\":true,\"timeRemaining\":3000})", jsCall(m_webView, STATE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(followService());
        assertEquals("javascript:state({\"active\":false,\"timeRemaining\":0})", jsCall(m_webView, STATE));
    }

    @Test
    public void trackingAsksForThePermissionAndNeedsItsProviderOn() {
        showPage();
        track("off", 0);
        assertFalse(followService());
        ShadowActivity.PermissionsRequest request = shadowOf(m_main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // granted, but the GPS is off: the service stops at once
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        m_main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(followService());
        assertEquals("javascript:state({\"active\":false,\"timeRemaining\":0})", jsCall(m_webView, STATE));
    }
}
