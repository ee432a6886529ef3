package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens the session of the login page with the token it got.
 */
public class TobitWebtokenLoginCall extends BaseChaynsCall {

    @JSONRequired
    private String tobitAccessToken;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openTobitSession(tobitAccessToken);
    }
}
