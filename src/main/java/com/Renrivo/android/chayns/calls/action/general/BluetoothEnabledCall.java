package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers {enabled}: whether Bluetooth is on.
 */
public class BluetoothEnabledCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, new EnabledResponse(_requestHandler.getCallInterface().isBluetoothEnabled()));
    }

    private static class EnabledResponse {
        private boolean enabled;

        EnabledResponse(boolean _enabled) {
            enabled = _enabled;
        }
    }
}
