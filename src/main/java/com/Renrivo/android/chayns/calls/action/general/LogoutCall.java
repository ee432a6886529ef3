package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Logs the user out, or (onlyFacebook) only out of Facebook.
 */
public class LogoutCall extends BaseChaynsCall {

    private boolean onlyFacebook;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (onlyFacebook) {
            _requestHandler.getCallInterface().logout();
        } else {
            _requestHandler.getCallInterface().logoutUser();
        }
    }
}
