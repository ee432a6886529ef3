package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * enabled: each change of the user's login reaches the callback with the new global data; false stops
 * that.
 */
public class AccessTokenChangeCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().registerAccessTokenChange(answer(_requestHandler, callback));
        } else {
            _requestHandler.getCallInterface().unregisterAccessTokenChange();
        }
    }
}
