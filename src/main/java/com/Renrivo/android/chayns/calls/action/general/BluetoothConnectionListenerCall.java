/*
 * Turns a Bluetooth connection listener on or off through startBluetoothConnectionListener and
 * forwards each reported device to the page. The device's details are read into
 * BluetoothConnectedResponse and passed to injectJavascript with the page's callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class BluetoothConnectionListenerCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String callback;

    public BluetoothConnectionListenerCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().startBluetoothConnectionListener(enabled, new Callback<Object>() {
            @Override
            public void callback(Object value) {
                // Values of any other type, null included, produce no reply.
                if (value instanceof BluetoothDevice) {
                    injectJavascript(_requestHandler, callback, new BluetoothConnectedResponse((BluetoothDevice) value));
                }
            }
        });
    }

    /**
     * Holds the device's name, MAC, UUID list, type number and paired and connected flags, read
     * once in the constructor; it has no getters.
     */
    private class BluetoothConnectedResponse {

        private String name;
        private String mac;
        private ArrayList<String> uuids;
        private int type;
        private boolean paired;
        private boolean connected;

        public BluetoothConnectedResponse(BluetoothDevice _device) {
            name = _device.getName();
            mac = _device.getMacAddress();
            uuids = _device.getUUIDS();
            type = _device.getType();
            paired = _device.isPaired();
            connected = _device.isConnected();
        }
    }
}
