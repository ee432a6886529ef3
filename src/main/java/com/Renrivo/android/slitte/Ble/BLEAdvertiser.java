/*
 * Keeps a connectable BLE advertisement that carries the app's service UUID alive by running a
 * check loop on a Handler every five seconds. startAdvertising builds the settings and data once
 * and posts the loop. Each tick re-enables Bluetooth, fetches the advertiser again if needed and
 * restarts advertising whenever isAdvertising is false; the failure callback and caught exceptions
 * reset that flag. stopAdvertising stops the advertiser at once and sets a flag that makes the
 * next tick stop it again and end the loop.
 */
package com.Renrivo.android.slitte.Ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.android.slitte.SlitteApp;

import java.util.UUID;

@TargetApi(21)
public class BLEAdvertiser {

    private boolean isAdvertising;
    private BluetoothAdapter btAdapter;
    private AdvertiseData data;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private String TAG = "BLEAdvertiser";
    private Handler repeatingBLEAdvertiserHandler;
    private AdvertiseSettings settings;
    /**
     * Interval in milliseconds between ticks of the check loop.
     */
    private final int millisPauseCheckAdvertising = 5000;
    private boolean doStopAdvertising;
    private long lastHeartBeatSend;
    private long lastDisconnectAdvertising;
    /**
     * Clears isAdvertising on failure, so the next tick of the check loop retries the start.
     */
    private AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Log.i(TAG, "LE Advertise Started.");
        }

        @Override
        public void onStartFailure(int errorCode) {
            Log.w(TAG, "LE Advertise Failed: "+errorCode);
            isAdvertising = false;
        }
    };

    /**
     * Each startAdvertising call increments this counter. A loop whose captured id no longer
     * matches stops rescheduling itself, so only the newest loop keeps running.
     */
    private int executionIdCount = 0;

    public BLEAdvertiser() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapter.isMultipleAdvertisementSupported()) {
            Log.i(TAG, "LE Advertise not supported.");
        }
        if (!btAdapter.isEnabled()) {
            Log.i(TAG, "Bluetooth is not enabled.");
        }

        boolean lePresent;
        lePresent = SlitteApp.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        mBluetoothLeAdvertiser = btAdapter.getBluetoothLeAdvertiser();
        // Bound to the looper of the thread that constructs this object; every tick of the check
        // loop runs on that thread.
        repeatingBLEAdvertiserHandler = new Handler();
        lastHeartBeatSend = 0L;
        lastDisconnectAdvertising = System.currentTimeMillis();
    }

    /**
     * When Bluetooth is off, requests enabling it and drops the advertiser reference and the
     * advertising flag, so the next tick fetches a new advertiser and starts advertising again.
     */
    public void enableBluetooth() {
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
            if (mBluetoothLeAdvertiser != null) {
                mBluetoothLeAdvertiser = null;
                isAdvertising = false;
            }
        }
    }

    public boolean startAdvertising() {
        // Returns false and does nothing when advertising is active or no service UUID is
        // configured. After stopAdvertising, isAdvertising stays true until the next tick clears
        // it, up to five seconds later.
        if (isAdvertising || SlitteApp.bleServiceUuid() == null) {
            return false;
        }

        doStopAdvertising = false;
        settings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setConnectable(true)
            .setTimeout(0).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW).build();
        data = new AdvertiseData.Builder().setIncludeDeviceName(false).setIncludeTxPowerLevel(true)
            .addServiceUuid(new ParcelUuid(UUID.fromString(SlitteApp.bleServiceUuid()))).build();

        // Example: a second call raises executionIdCount to 2. The first loop still holds 1, so on
        // its next tick it removes itself and only the loop with id 2 continues.
        executionIdCount++;
        final int executionId = executionIdCount;
        Runnable repeatingBLEAdvertiseCheck = new Runnable() {
            public void run() {
                if (executionId != executionIdCount) {
                    repeatingBLEAdvertiserHandler.removeCallbacks(this);
                } else if (doStopAdvertising) {
                    repeatingBLEAdvertiserHandler.removeCallbacks(this);
                    innerStopAdvertising();
                    isAdvertising = false;
                } else {
                    enableBluetooth();

                    if (mBluetoothLeAdvertiser == null) {
                        mBluetoothLeAdvertiser = btAdapter.getBluetoothLeAdvertiser();
                    }

                    if (!isAdvertising && mBluetoothLeAdvertiser != null) {
                        // Set before the asynchronous start so later ticks do not start
                        // advertising twice; onStartFailure or the catch below resets it.
                        isAdvertising = true;
                        try {

                            mBluetoothLeAdvertiser.startAdvertising(settings, data, mAdvertiseCallback);

                        } catch (Exception e) {
                            Log.w(TAG, "LE Advertise start failed", e);
                            isAdvertising = false;
                        }
                    }

                    if (System.currentTimeMillis() - lastHeartBeatSend > 60000L) {
                        lastHeartBeatSend = System.currentTimeMillis();
                    }

                    repeatingBLEAdvertiserHandler.postDelayed(this, millisPauseCheckAdvertising);
                }
            }
        };

        repeatingBLEAdvertiserHandler.postDelayed(repeatingBLEAdvertiseCheck, 0);

        return true;
    }

    /**
     * Stops advertising at once; the flag then makes the next tick stop it again, clear
     * isAdvertising and end the loop.
     */
    public void stopAdvertising() {
        innerStopAdvertising();
        this.doStopAdvertising = true;
    }

    /**
     * Any exception, including one caused by a null advertiser, is swallowed, so stopping never
     * throws.
     */
    private void innerStopAdvertising() {
        try {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertiseCallback);
        } catch (Exception e) {

        }
    }
}
