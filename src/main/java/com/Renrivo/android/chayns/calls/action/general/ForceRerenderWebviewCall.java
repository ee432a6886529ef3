package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Makes the web view draw itself anew.
 */
public class ForceRerenderWebviewCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().forceRerenderWebview();
    }
}
