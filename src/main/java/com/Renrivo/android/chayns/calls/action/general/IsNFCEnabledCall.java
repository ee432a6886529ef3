package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers {available, enabled} of the device's NFC.
 */
public class IsNFCEnabledCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, new NFCResponse(_requestHandler.getCallInterface().isNFCAvailable(), _requestHandler.getCallInterface().isNFCEnabled()));
    }

    private static class NFCResponse {
        private boolean available;
        private boolean enabled;

        NFCResponse(boolean _available, boolean _enabled) {
            available = _available;
            enabled = _enabled;
        }
    }
}
