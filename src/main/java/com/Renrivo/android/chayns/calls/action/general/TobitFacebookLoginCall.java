package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/**
 * Logs in with Facebook, or asks a user already logged in with Facebook for more permissions; silent
 * connects the Facebook account without asking. The callback gets {loggedIn}.
 */
public class TobitFacebookLoginCall extends BaseChaynsCall {

    private String params;
    private ArrayList<String> permissions;
    private boolean silent;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (silent) {
            _requestHandler.getCallInterface().silentFacebookConnect();
        } else if (permissions != null && _requestHandler.getCallInterface().isFBLoggedIn()) {
            _requestHandler.getCallInterface().requestPermissions(params, permissions, value -> injectJavascript(_requestHandler, callback, new LoginResponse(value)));
        } else {
            _requestHandler.getCallInterface().facebookLogin(params, permissions, value -> injectJavascript(_requestHandler, callback, new LoginResponse(value)));
        }
    }

    private static class LoginResponse {
        private boolean loggedIn;

        LoginResponse(Boolean _loggedIn) {
            loggedIn = _loggedIn != null && _loggedIn;
        }
    }
}
