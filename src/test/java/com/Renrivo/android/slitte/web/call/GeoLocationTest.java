package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebChromeClient;

import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {

    private ActivityController<SlitteActivity> m_controller;
    private Activity m_main;
    private ChaynsWebView m_webView;

    /**
     * The phone has Play services and the Play Store, signed with Google's certificate (the one the
     * client library checks them against), and Play services' location service takes the app's
     * API client as it does on a phone.
     */
    static void installPlayServices() throws ReflectiveOperationException {
        // the library keeps Google's certificates in zzh.zzx (play-services-basement 16.0.1)
        Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        certs.setAccessible(true);
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = 12451000;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        final Binder locationService = new Binder();
        locationService.attachInterface(null, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "GoogleLocationManagerService"), new IGmsServiceBroker.Stub() {
                    @Override
                    public void getService(IGmsCallbacks _callbacks, GetServiceRequest _request) throws android.os.RemoteException {
                        _callbacks.onPostInitComplete(0, locationService, null);
                    }
                });
    }

    /** A second on, the phone's GPS gets a fix. */
    static void gpsFix(double _latitude, double _longitude, float _speed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(_latitude);
        location.setLongitude(_longitude);
        location.setSpeed(_speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private void showPage() {
        useStubServer();
        loadSite();
        Activity splash = start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        m_controller = Robolectric.buildActivity(SlitteActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        m_main = m_controller.get();
        m_webView = find(m_main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(m_webView);
    }

    @After
    public void close() {
        m_controller.pause().stop().destroy();
        finishAll();
    }

    @Test
    public void requestGeoLocationAnswersTheLastKnownPositionAndLiveOnesFollow() throws Exception {
        installPlayServices();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gpsFix(52.1, 7.2, 0);
        showPage();
        assertEquals("javascript:cb({\"latitude\":52.1,\"longitude\":7.2,\"speed\":0.0})", jsCall(m_webView, "{\"action\":14,\"value\":{\"callback\":\"cb\"}}"));

        jsCall(m_webView, "{\"action\":14,\"value\":{\"callback\":\"live\",\"permanent\":true}}");
        gpsFix(52.3, 7.4, 3);
        assertEquals("javascript:live({\"latitude\":52.3,\"longitude\":7.4,\"speed\":3.0})", shadowOf(m_webView).getLastLoadedUrl());
        gpsFix(52.4, 7.5, 2);
        assertEquals("javascript:live({\"latitude\":52.4,\"longitude\":7.5,\"speed\":2.0})", shadowOf(m_webView).getLastLoadedUrl());

        // stop: later positions reach the page no more
        jsCall(m_webView, "{\"action\":14,\"value\":{\"stop\":true}}");
        gpsFix(52.5, 7.6, 1);
        assertTrue(shadowOf(m_webView).getLastLoadedUrl().startsWith("javascript:live({\"latitude\":52.4,"));
    }

    @Test
    public void withoutThePermissionItIsAskedForAndThePositionFollowsWhenGranted() throws Exception {
        installPlayServices();
        gpsFix(52.1, 7.2, 0);
        showPage();
        // not allowed to read the position yet: the page gets the stored default at once
        assertEquals("javascript:cb({\"latitude\":-1.0,\"longitude\":-1.0,\"speed\":0.0})", jsCall(m_webView, "{\"action\":14,\"value\":{\"callback\":\"cb\"}}"));
        ShadowActivity.PermissionsRequest request = shadowOf(m_main).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // the permission dialog covers the app, the user grants, the app comes back
        m_controller.pause();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        m_main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        m_controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals("javascript:cb({\"latitude\":52.1,\"longitude\":7.2,\"speed\":0.0})", jsCall(m_webView, "{\"action\":14,\"value\":{\"callback\":\"cb\"}}"));
    }

    @Test
    public void aRefusedPermissionIsAnsweredNotGranted() {
        showPage();
        jsCall(m_webView, "{\"action\":152,\"value\":{\"callback\":\"perm\"}}");
        ShadowActivity.PermissionsRequest request = shadowOf(m_main).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        m_main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        idle();
        assertEquals("javascript:perm({\"granted\":false})", shadowOf(m_webView).getLastLoadedUrl());
    }

    @Test
    public void aPageThatAsksForTheLocationGetsItOnlyWhenTheUserAllows() {
        showPage();
        List<String> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(m_webView).getWebChromeClient();
        chrome.onGeolocationPermissionsShowPrompt("https://other.example", (_origin, _allow, _retain) -> answers.add(_origin + " " + _allow));
        assertTrue(answers.isEmpty());
        ((ChaynsDialog) ShadowDialog.getLatestDialog()).getNegativeButton().performClick();
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8089", (_origin, _allow, _retain) -> answers.add(_origin + " " + _allow));
        ((ChaynsDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        assertEquals(Arrays.asList("https://other.example false", "http://localhost:8089 true"), answers);
    }

    @Test
    public void withoutPlayServicesTheUserIsOfferedThemAndNoLivePositionFollows() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        showPage();
        assertNull(ShadowDialog.getLatestDialog());
        String before = jsCall(m_webView, "{\"action\":14,\"value\":{\"callback\":\"live\",\"permanent\":true}}");
        assertNotNull(ShadowDialog.getLatestDialog());
        gpsFix(52.3, 7.4, 3);
        assertEquals(before, shadowOf(m_webView).getLastLoadedUrl());
    }
}
