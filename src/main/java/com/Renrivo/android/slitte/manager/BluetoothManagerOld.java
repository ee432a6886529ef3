/*
 * Keeps one shared BluetoothConnectorOld, created with the lazily built single instance, and a
 * flag telling whether a scan is active. Starting a scan stops the beacon handler and posts the
 * connector's scan 500 ms later. The Handler and Runnable are kept so that stopScan can cancel a
 * scan that has not begun yet. stopScan clears the flag, cancels that pending post, disconnects,
 * stops the connector's scan and restarts beacon handling when an activity instance exists. The
 * other methods call the connector directly or query the default BluetoothAdapter with no API
 * level check, and a bus error event runs stopScan.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.Renrivo.android.bluetooth.BluetoothConnectorOld;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

public class BluetoothManagerOld {

    //region [  Members  ]

    private BluetoothConnectorOld m_blConnector;

    private boolean m_isActive = false;

    /**
     * Kept together with m_scanRunnable so that stopScan can remove the delayed scan start.
     */
    private Handler m_scanHandler;

    private Runnable m_scanRunnable;

    //endregion

    //region [  Constructor  ]

    private static BluetoothManagerOld INSTANCE;

    private BluetoothManagerOld() {
        m_blConnector = new BluetoothConnectorOld();
    }

    public static BluetoothManagerOld getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManagerOld();
        }

        return INSTANCE;
    }

    //endregion

    //region [  Methodes  ]

    public void startScan() {
        m_isActive = true;
        BeaconHandler.getInstance().stop();
        // Each call replaces the previous Handler and Runnable, so stopScan can cancel only the
        // most recent post.
        m_scanHandler = new Handler();
        m_scanRunnable = new Runnable() {
            @Override
            public void run() {
                m_blConnector.startScan(SlitteApp.getAppContext());
            }
        };
        m_scanHandler.postDelayed(m_scanRunnable, 500);
    }

    public void disconnectFromDevice() {
        m_blConnector.disconnectFromDevice();
    }

    public void stopScan() {
        Logger.enter();
        m_isActive = false;
        // The handler is null until the first startScan, and removing a Runnable that has already
        // run has no effect.
        if (m_scanHandler != null) {
            m_scanHandler.removeCallbacks(m_scanRunnable);
        }
        // The connection is dropped before the scan stops, so stopScan also ends any open
        // connection.
        m_blConnector.disconnectFromDevice();
        m_blConnector.stopScan(SlitteApp.getAppContext());
        if (SlitteActivity.getInstance() != null) BeaconHandler.getInstance().start(SlitteActivity.getInstance());
    }

    public void connect(String _macAddress, String _uuid, String _heartbeat) {
        m_blConnector.connectToDevice(_macAddress, _uuid, _heartbeat);
    }

    public void write(String _params) {
        m_blConnector.writeToDevice(_params);
    }

    public boolean isActive() {
        return m_isActive;
    }

    public boolean isBluetoothEnabled() {
        boolean retval = false;
        // Returns false on a device without an adapter, with no API level check.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            retval = mBluetoothAdapter.isEnabled();
        }
        return retval;
    }

    public void enableBluetooth(Activity _activity) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing is requested when the device has no adapter.
        if (mBluetoothAdapter != null) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            _activity.startActivityForResult(enableBtIntent, ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE);
        }
    }

    //endregion

    //region [  EventBus Events  ]

    @Subscribe
    public void onBluetootErrorEvent(OnBluetoothErrorEvent _event) {
        // stop scan
        this.stopScan();
    }

    //endregion
}
