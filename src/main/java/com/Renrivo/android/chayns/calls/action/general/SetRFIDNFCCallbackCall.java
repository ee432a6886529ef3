package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * enabled: each card read by NFC reaches the callback as {rfid}; false stops reading.
 */
public class SetRFIDNFCCallbackCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().enableNFC();
            _requestHandler.getCallInterface().scanNFCRfid(value -> injectJavascript(_requestHandler, callback, new RfidResponse(value)));
        } else {
            _requestHandler.getCallInterface().disableNFC();
        }
    }

    private static class RfidResponse {
        private String rfid;

        RfidResponse(String _rfid) {
            rfid = _rfid;
        }
    }
}
