package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the site's and the user's data; a page that asks for them counts as a chayns tapp.
 */
public class GlobalDataCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setIsChaynsTapp();
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getGlobalInformation());
    }
}
