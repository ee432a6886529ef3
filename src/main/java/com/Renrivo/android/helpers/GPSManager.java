package com.Renrivo.android.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.android.gms.location.LocationListener;

/**
 * The device's position from the Android location manager: the newest last known fix of any
 * provider, and live updates from the GPS and network providers that are on, handed to one
 * listener at a time.
 */
public class GPSManager {

    private static final long LIVE_INTERVAL = 1000;

    private static GPSManager INSTANCE;

    private android.location.LocationListener m_liveListener;

    public static synchronized GPSManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new GPSManager();
        }
        return INSTANCE;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) SlitteApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Replaces a running live request. Without the location permission or an enabled provider
     * nothing is delivered.
     */
    public void startLiveLocationData(final LocationListener _listener) {
        stopLiveLocationData();
        LocationManager manager = getLocationManager();
        if (manager == null || _listener == null) {
            return;
        }
        m_liveListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                _listener.onLocationChanged(location);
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
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, LIVE_INTERVAL, 0, m_liveListener, Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.e(e);
            }
        }
    }

    public void stopLiveLocationData() {
        LocationManager manager = getLocationManager();
        if (m_liveListener != null && manager != null) {
            manager.removeUpdates(m_liveListener);
        }
        m_liveListener = null;
    }

    /**
     * The newest last known fix of all providers, null if there is none or no permission.
     */
    public Location getLastKnownLocation() {
        LocationManager manager = getLocationManager();
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    Logger.e(e);
                }
            }
        }
        return best;
    }

    /**
     * Keeps the last known position where the pages' location calls and URL placeholders read it.
     */
    public void saveLastKnwownLocation() {
        Location location = getLastKnownLocation();
        if (location != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LONG", String.valueOf(location.getLongitude()));
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_LOCATION_LAT", String.valueOf(location.getLatitude()));
        }
    }
}
