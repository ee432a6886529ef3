package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * The page names the function that gets the calls this bridge refuses (a required field missing,
 * a value that doesn't parse); without one a refused call gets no answer.
 */
public class RegisterErrorListenerCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.setErrorCallback(callback);
    }

    /**
     * The answer for a refused call: its action code and why it was refused.
     */
    public static class ErrorResponse {
        private int action;
        private String message;

        public ErrorResponse(int _action, String _message) {
            action = _action;
            message = _message;
        }
    }
}
