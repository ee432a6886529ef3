package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the number on the app icon; 0 clears it.
 */
public class SetAppIconBadgeCall extends BaseChaynsCall {

    @JSONRequired
    private int count;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (count > 0) {
            _requestHandler.getCallInterface().setBadge(count);
        } else {
            _requestHandler.getCallInterface().clearBadge();
        }
    }
}
