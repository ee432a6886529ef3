package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks the user to turn Bluetooth on; the callback gets {enabled}.
 */
public class EnableBluetoothCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().enabledBluetooth(value -> injectJavascript(_requestHandler, callback, new EnabledResponse(value)));
    }

    private static class EnabledResponse {
        private boolean enabled;

        EnabledResponse(Boolean _enabled) {
            enabled = _enabled != null && _enabled;
        }
    }
}
