package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Asks for the permissions the car key needs; the callback gets the result.
 */
public class OtaRequestPermissionsCall extends BaseChaynsCall {

    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().onRequestOtaPermissions(answer(_requestHandler, callback));
    }

    public static class RequestPermissionsResult {
    }
}
