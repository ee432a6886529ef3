/*
 * Wraps one shared BluetoothConnector, built on the application context when the single instance
 * is first created, and keeps a flag telling whether a scan is active. Starting a scan sets the
 * flag, stops the beacon handler and asks the connector to scan half a second later. Stopping
 * clears the flag, stops the connector's scan and restarts beacon handling. Connect, pair, unpair
 * and disconnect pass their arguments to the connector and hand its Boolean result to the caller's
 * Callback. The availability check and the enable request use the default BluetoothAdapter and act
 * only on API 18 and above, and a bus error event runs the same stop path.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.Renrivo.android.bluetooth.BluetoothConnector;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.PairCallback;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.squareup.otto.Subscribe;

public class BluetoothManager {

    //region [  Members  ]

    private BluetoothConnector m_blConnector;

    /**
     * True from startScan until stopScan or the error handler runs; read through isActive.
     */
    private boolean m_isActive = false;

    //endregion

    //region [  Constructor  ]

    private static BluetoothManager INSTANCE;

    private BluetoothManager() {
        m_blConnector = new BluetoothConnector(SlitteApp.getAppContext());
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, so every
     * caller shares one connector and one flag.
     */
    public static BluetoothManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BluetoothManager();
        }

        return INSTANCE;
    }

    //endregion

    //region [  Methodes  ]

    public void startScan() {
        m_isActive = true;
        // Beacon handling is paused before the scan starts; stopScan resumes it.
        BeaconHandler.getInstance().stop();
        // A Handler built with no arguments uses the calling thread's looper, so this must be
        // called on a looper thread such as the main thread; the scan starts 500 ms later on that
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_blConnector.startScan(SlitteApp.getAppContext());
            }
        }, 500);
    }

    public void disconnectFromDevice(final Callback<Boolean> callback) {
        // Adapts the connector's PairCallback to the caller's Callback and passes the Boolean on
        // unchanged.
        m_blConnector.disconnectFromDevice(new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
    }

    public void stopScan() {
        Logger.enter();
        m_isActive = false;
        m_blConnector.stopScan(SlitteApp.getAppContext());
        // The beacon handler, stopped for the scan, starts again once the scan ends or fails.
        if (SlitteActivity.getInstance() != null) BeaconHandler.getInstance().start(SlitteActivity.getInstance());
    }

    public void connect(String _macAddress, String _uuid, String _heartbeat, final Callback<Boolean> callback) {
        m_blConnector.connectToDevice(_macAddress, _uuid, _heartbeat, new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
    }

    public void pair(String _macAddress, final Callback<Boolean> callback) {
        m_blConnector.pairDevice(_macAddress, new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
    }
    public void unpair(String _macAddress, final Callback<Boolean> callback) {
        m_blConnector.unpairDevice(_macAddress, new PairCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
    }

    public void write(String _params) {
        m_blConnector.writeToDevice(_params);
    }

    public boolean isActive() {
        return m_isActive;
    }

    /**
     * Returns false below API 18 or when the device has no adapter; otherwise it reports whether
     * the adapter is switched on.
     */
    public boolean isBluetoothEnabled() {
        boolean retval = false;
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                retval = mBluetoothAdapter.isEnabled();
            }
        }
        return retval;
    }

    public void enableBluetooth(Activity _activity) {
        // Below API 18, or without an adapter, no request is shown and no result comes back.
        if (Build.VERSION.SDK_INT >= 18) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result comes back to the activity's onActivityResult with request code INTENT_ACTION_BLUETOOTH_ENABLE.
                _activity.startActivityForResult(enableBtIntent, ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE);
            }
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
