package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Tells the car key the server's time.
 */
public class OtaSetServerTimeStampCall extends BaseChaynsCall {

    @JSONRequired
    private Long timestamp;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setOtaServerTime(timestamp);
    }
}
