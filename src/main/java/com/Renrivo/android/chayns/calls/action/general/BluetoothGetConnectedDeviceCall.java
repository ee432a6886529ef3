/*
 * Asks getConnectedBluetoothDevice for a device and, when a BluetoothDevice comes back, sends its
 * details to injectJavascript under the page's callback name. The callback name is the only field
 * read from JSON.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public class BluetoothGetConnectedDeviceCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    public BluetoothGetConnectedDeviceCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().getConnectedBluetoothDevice(new Callback<Object>() {
            @Override
            public void callback(Object value) {
                // Anything else, null included, leaves the page without a reply, so the absence of
                // a device is never reported.
                if (value instanceof BluetoothDevice) {
                    injectJavascript(_requestHandler, callback, new BluetoothConnectedResponse((BluetoothDevice) value));
                }
            }
        });
    }

    /**
     * Same fields as the reply in BluetoothConnectionListenerCall, kept here as a separate private
     * class.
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
