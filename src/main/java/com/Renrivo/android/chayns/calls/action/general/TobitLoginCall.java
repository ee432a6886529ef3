package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Logs the user in (params go to the login page); with a token, user name and password it opens that
 * session instead. The callback gets {loggedIn}, at once when the user is logged in already.
 */
public class TobitLoginCall extends BaseChaynsCall {

    private String params;
    private String tobitAccessToken;
    private String username;
    private String password;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (tobitAccessToken != null) {
            _requestHandler.getCallInterface().openTobitSession(tobitAccessToken, username, password);
        } else if (_requestHandler.getCallInterface().isLoggedIn()) {
            injectJavascript(_requestHandler, callback, new LoginResponse(true));
        } else {
            _requestHandler.getCallInterface().login(params, value -> injectJavascript(_requestHandler, callback, new LoginResponse(value)));
        }
    }

    private static class LoginResponse {
        private boolean loggedIn;

        LoginResponse(Boolean _loggedIn) {
            loggedIn = _loggedIn != null && _loggedIn;
        }
    }
}
