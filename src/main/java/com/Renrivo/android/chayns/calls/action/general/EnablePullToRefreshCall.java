package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Turns pull to refresh of the tapp on or off.
 */
public class EnablePullToRefreshCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().enablePTR(enabled);
    }
}
