package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * enabled hands the clicks on the back button to the callback; false gives the back button back to the
 * app.
 */
public class BackButtonCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().registerBackButtonClick(value -> injectJavascript(_requestHandler, callback, null));
        } else {
            _requestHandler.getCallInterface().unregisterBackButtonClick();
        }
    }
}
