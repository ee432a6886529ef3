/*
 * Pairs or unpairs a Bluetooth device by MAC address through pairBluetoothDevice or
 * unpairBluetoothDevice, choosing by the connect flag. Each Boolean outcome is wrapped in
 * DevicePairCallResponse and passed to injectJavascript with the page's callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BluetoothPairCall extends BaseChaynsCall {

    @JSONRequired
    private String mac;
    @JSONRequired
    private boolean connect;
    @JSONRequired
    private String callback;

    public BluetoothPairCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // Without mac, neither operation runs and no reply is sent.
        if (mac != null) {
            if (connect) {
                _requestHandler.getCallInterface().pairBluetoothDevice(mac, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        injectJavascript(_requestHandler, callback, new DevicePairCallResponse(value));
                    }
                });
            } else {
                _requestHandler.getCallInterface().unpairBluetoothDevice(mac, new Callback<Boolean>() {
                    @Override
                    public void callback(Boolean value) {
                        injectJavascript(_requestHandler, callback, new DevicePairCallResponse(value));
                    }
                });
            }
        }
    }

    /**
     * Used for both pairing and unpairing, so isPaired returns whether the requested operation
     * succeeded, not the pairing state; operationSucceed is package-visible.
     */
    public class DevicePairCallResponse {
        boolean operationSucceed;

        DevicePairCallResponse(boolean _paired) {
            operationSucceed = _paired;
        }

        public boolean isPaired(){
            return operationSucceed;
        }
    }
}
