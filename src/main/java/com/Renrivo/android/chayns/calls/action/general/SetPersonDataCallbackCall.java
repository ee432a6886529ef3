package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * enabled: each person card read by NFC reaches the callback as {personId}; false stops reading.
 */
public class SetPersonDataCallbackCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().enableNFC();
            _requestHandler.getCallInterface().scanNFCPersonId(value -> injectJavascript(_requestHandler, callback, new PersonResponse(value)));
        } else {
            _requestHandler.getCallInterface().disableNFC();
        }
    }

    private static class PersonResponse {
        private String personId;

        PersonResponse(String _personId) {
            personId = _personId;
        }
    }
}
