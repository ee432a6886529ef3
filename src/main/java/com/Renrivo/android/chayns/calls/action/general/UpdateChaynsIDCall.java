package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Fetches the chayns ID area of the app again.
 */
public class UpdateChaynsIDCall extends BaseChaynsCall {

    @JSONRequired
    private int area;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().updateChaynsIdArea(area);
    }
}
