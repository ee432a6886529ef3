package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Each change of the admin mode switch reaches the callback as {mode}.
 */
public class SetAdminSwitchCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().registerSetAdminSwitch(value -> injectJavascript(_requestHandler, callback, new AdminSwitchResponse(value)));
    }

    private static class AdminSwitchResponse {
        private int mode;

        AdminSwitchResponse(int _mode) {
            mode = _mode;
        }
    }
}
