/*
 * Runs the BLE server as a foreground service. Starting it opens the GATT server and, after a
 * one-second pause, begins advertising on a background thread; destroying it shuts both down.
 * Bound clients reach the instance through the binder, which lets them publish again or forward
 * Wi-Fi scan and connect requests to the GATT server. The running flag reports whether a startup
 * thread has finished.
 */
package com.Renrivo.android.slitte.Ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;

public class AutostartBleServerService extends Service {
    private static final String TAG = "AutostartBleServerService";
    IBinder mBinder = new LocalBinder();
    private boolean running;

    /**
     * Owns the GATT server; the Wi-Fi methods at the end of the class delegate to it.
     */
    public BLEServer bleGattService = new BLEServer();
    private BLEAdvertiser bleAdvertiser = new BLEAdvertiser();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification and foreground promotion happen on the calling thread, before the
        // startup thread is launched.
        showNotification();

        (new Thread() {
            public void run() {
                bleGattService.initialize();
                // Leaves one second between opening the GATT server and starting advertising.
                SlitteApp.sleep(1000);
                bleAdvertiser.startAdvertising();
                // Set even when startAdvertising returned false, so it marks that startup ran, not
                // that advertising is active.
                running = true;
            }
        }).start();

        // The system does not recreate this service by itself after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Repeats the startup sequence of onStartCommand without touching the notification; while
     * advertising is already active, startAdvertising returns false and advertising is left as it
     * is.
     */
    public void publishServer() {
        (new Thread() {
            public void run() {
                bleGattService.initialize();
                SlitteApp.sleep(1000);
                bleAdvertiser.startAdvertising();
                running = true;
            }
        }).start();
    }

    public void disconnectAll() {

    }

    @Override
    public void onDestroy() {
        running = false;

        // The GATT server is stopped first, and it still sends a disconnect command to the
        // subscribed client before closing.
        bleGattService.stopGattServer();
        bleAdvertiser.stopAdvertising();

        stopForeground(true);
        super.onDestroy();
    }

    private void showNotification() {
        Notification cNotification = (new Notification.Builder(this))
            .setContentTitle("Nearby Service")
            .setSmallIcon(R.drawable.ic_launcher)
            .build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses id 2 for both notify and startForeground, so both refer to the same notification,
        // which stopForeground(true) removes.
        mNotificationManager.notify(2, cNotification);

        startForeground(2, cNotification);
    }

    /**
     * Gives bound clients a direct reference to this service instance.
     */
    public class LocalBinder extends Binder {
        public AutostartBleServerService getServerInstance() {
            return AutostartBleServerService.this;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public void bleWifiScan(Callback<Object> callback) {
        bleGattService.bleWifiScan(callback);
    }

    public void bleConnectWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback) {
        bleGattService.bleConnectWifi(ssid, security, key, username, password, callback);
    }
}
