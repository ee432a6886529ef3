package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows or hides the wait cursor over the tapp.
 */
public class ShowWaitcursorCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showWaitcursor(enabled);
    }
}
