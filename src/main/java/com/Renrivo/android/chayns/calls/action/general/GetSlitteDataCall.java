package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Fetches the app's data of one type from the server again (0 all, 1 and 2 ticker, 5 albums, 7 tapps).
 */
public class GetSlitteDataCall extends BaseChaynsCall {

    @JSONRequired
    private int type;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().updateServerData(type);
    }
}
