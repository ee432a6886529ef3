/*
 * Starts or stops a Bluetooth device scan. When enabled, scanForBluetoothDevices gets a callback
 * that sorts each value by type. A BluetoothDevice becomes a device reply, a Boolean becomes an
 * end-of-scan reply, and a ConnectedBluetoothDevice becomes a pairing reply. Each reply goes
 * through injectJavascript with the page's callback name. When disabled, stopBluetoothScan is
 * called and nothing is sent back.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ConnectedBluetoothDevice;

import java.util.ArrayList;

public class BluetoothSearchCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String callback;

    public BluetoothSearchCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().scanForBluetoothDevices(new Callback<Object>() {
                @Override
                public void callback(Object value) {
                    // The checks run in order, so a value that is a BluetoothDevice is reported as
                    // a found device even if it would also match a later type; values of other
                    // types, and null, are ignored.
                    if (value instanceof BluetoothDevice) {
                        injectJavascript(_requestHandler, callback, new BluetoothSearchCallResponse((BluetoothDevice) value));
                    } else if(value instanceof Boolean){
                        injectJavascript(_requestHandler, callback, new BluetoothScanFinishedCallResponse((Boolean) value));
                    } else if (value instanceof ConnectedBluetoothDevice) {
                        injectJavascript(_requestHandler, callback, new BluetoothPairedCallResponse((ConnectedBluetoothDevice) value));
                    }
                }
            });
        } else {
            // Stopping passes no callback, so this class sends no reply for it.
            _requestHandler.getCallInterface().stopBluetoothScan();
        }
    }

    /**
     * Full device details: name, MAC, UUID list, type number, and paired and connected flags.
     */
    private class BluetoothSearchCallResponse {

        private String name;
        private String mac;
        private ArrayList<String> uuids;
        private int type;
        private boolean paired;
        private boolean connected;

        public BluetoothSearchCallResponse(BluetoothDevice _device) {
            name = _device.getName();
            mac = _device.getMacAddress();
            uuids = _device.getUUIDS();
            type = _device.getType();
            paired = _device.isPaired();
            connected = _device.isConnected();
        }
    }

    /**
     * Carries the Boolean from the callback as scanFinished.
     */
    private class BluetoothScanFinishedCallResponse {
        private boolean scanFinished;

        public BluetoothScanFinishedCallResponse(boolean _scanFinished) {
            this.scanFinished = _scanFinished;
        }
    }

    /**
     * Reply for a ConnectedBluetoothDevice: connectionOk is its isConnected flag, sent along with
     * its MAC address and name; the fields are package-visible.
     */
    private class BluetoothPairedCallResponse {
        boolean connectionOk;
        String macAddress;
        String name;

        public BluetoothPairedCallResponse(ConnectedBluetoothDevice device){
            connectionOk = device.isConnected();
            macAddress = device.getMacAddress();
            name = device.getName();
        }
    }
}
