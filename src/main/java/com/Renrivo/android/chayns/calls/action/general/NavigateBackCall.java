package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Goes back as the back button does.
 */
public class NavigateBackCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().onBackButtonPressed();
    }
}
