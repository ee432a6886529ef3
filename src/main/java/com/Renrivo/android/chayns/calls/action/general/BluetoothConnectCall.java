/*
 * Connects to or disconnects from a Bluetooth device by MAC address through the call interface,
 * choosing by the connect flag. Either outcome arrives as a Boolean, is wrapped in
 * DeviceConnecCallResponse, and is passed to injectJavascript with the page's callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BluetoothConnectCall extends BaseChaynsCall {

    @JSONRequired
    private String mac;
    private String uuid;
    @JSONRequired
    private boolean connect;
    @JSONRequired
    private String callback;
    private String heartbeat;

    public BluetoothConnectCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (mac != null) {
            // An omitted uuid is replaced by this fixed UUID before connecting; heartbeat may stay
            // null and is passed on as it is.
            if (uuid == null) {
                uuid = "00001101-0000-1000-8000-00805f9b34fb";
            }
            if (connect) {
                _requestHandler.getCallInterface().connectBluetoothDevice(mac, uuid, heartbeat, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        injectJavascript(_requestHandler, callback, new DeviceConnecCallResponse(value));
                    }
                });
            } else {
                // Disconnecting passes neither mac nor uuid, though mac must still be present to
                // reach this branch.
                _requestHandler.getCallInterface().disconnectBluetoothDevice( new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        injectJavascript(_requestHandler, callback, new DeviceConnecCallResponse(value));
                    }
                });
            }
        }
    }

    /**
     * Shared by both branches, so isConnected reports whether the requested operation succeeded,
     * and it is true after a successful disconnect too.
     */
    public class DeviceConnecCallResponse {
        private boolean operationSucceed;

        DeviceConnecCallResponse(boolean _connected) {
            operationSucceed = _connected;
        }

        public boolean isConnected(){
            return operationSucceed;
        }
    }
}
