package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.manager.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Background location tracking for a page (LOCATION_TRACKING): takes a position from the provider
 * of EXTRA_PROVIDER (a LocationTrackingCall.TrackingType ordinal) every EXTRA_INTERVAL ms or
 * EXTRA_DISTANCE m and posts each one as JSON to EXTRA_POST_URL, with the user's token when logged
 * in. It stops by itself after EXTRA_TIMEOUT ms (0: runs until stopped), and at once when the
 * provider is off or the location permission is missing.
 */
public class LocationTrackingService extends Service {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static volatile boolean s_running;
    /** When the tracking ends (SystemClock.elapsedRealtime, the timeout's clock), 0 for no timeout. */
    private static volatile long s_endTime;

    private final OkHttpClient m_client = new OkHttpClient();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private String m_postUrl;

    private final LocationListener m_listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            postLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable m_timeout = new Runnable() {
        @Override
        public void run() {
            Logger.i("location tracking timed out");
            stopSelf();
        }
    };

    public static boolean isRunning() {
        return s_running;
    }

    /**
     * The ms left until the tracking times out; 0 when it has no timeout or does not run.
     */
    public static int getTimeRemaining() {
        long end = s_endTime;
        if (!s_running || end == 0) {
            return 0;
        }
        return (int) Math.max(0, end - SystemClock.elapsedRealtime());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        int interval = intent.getIntExtra("EXTRA_INTERVAL", 0);
        float distance = intent.getFloatExtra("EXTRA_DISTANCE", 0);
        int timeout = intent.getIntExtra("EXTRA_TIMEOUT", 0);
        int type = intent.getIntExtra("EXTRA_PROVIDER", 0);
        m_postUrl = intent.getStringExtra("EXTRA_POST_URL");

        String provider;
        if (type == LocationTrackingCall.TrackingType.NETWORK.ordinal()) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (type == LocationTrackingCall.TrackingType.PASSIVE.ordinal()) {
            provider = LocationManager.PASSIVE_PROVIDER;
        } else {
            provider = LocationManager.GPS_PROVIDER;
        }

        // a new start replaces the running tracking
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(m_listener);
        m_handler.removeCallbacks(m_timeout);
        try {
            if (!manager.isProviderEnabled(provider)) {
                Logger.i("location tracking: provider " + provider + " is off");
                stopSelf();
                return START_NOT_STICKY;
            }
            manager.requestLocationUpdates(provider, Math.max(0, interval), Math.max(0, distance), m_listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Logger.e(e);
            stopSelf();
            return START_NOT_STICKY;
        }

        s_running = true;
        if (timeout > 0) {
            s_endTime = SystemClock.elapsedRealtime() + timeout;
            m_handler.postDelayed(m_timeout, timeout);
        } else {
            s_endTime = 0;
        }
        return START_NOT_STICKY;
    }

    private void postLocation(Location _location) {
        if (m_postUrl == null || m_postUrl.isEmpty()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("latitude", _location.getLatitude());
            body.put("longitude", _location.getLongitude());
            body.put("accuracy", _location.getAccuracy());
            body.put("speed", _location.getSpeed());
            body.put("altitude", _location.getAltitude());
            body.put("provider", _location.getProvider());
            body.put("timestamp", _location.getTime());
        } catch (JSONException e) {
            Logger.e(e);
            return;
        }
        Request.Builder request;
        try {
            request = new Request.Builder().url(m_postUrl).post(RequestBody.create(JSON, body.toString()));
        } catch (IllegalArgumentException e) {
            Logger.e("location tracking: no valid post url " + m_postUrl);
            return;
        }
        String token = LoginManager.getInstance().getWebToken();
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        m_client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("location post failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    @Override
    public void onDestroy() {
        s_running = false;
        s_endTime = 0;
        m_handler.removeCallbacks(m_timeout);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(m_listener);
        super.onDestroy();
    }
}
