package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Keeps the screen on, or lets it turn off again.
 */
public class DisplayOnCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setKeepScreenOn(enabled);
    }
}
