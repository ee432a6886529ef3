package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Each script error of the page whose message holds filter reaches the callback.
 */
public class AddErrorListenerCall extends BaseChaynsCall {

    @JSONRequired
    private String filter;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().registerJSErroListener(filter, answer(_requestHandler, callback));
    }

    public static class AddErrorListenerCallResponse {
        private int line;
        private int column;
        private String source;
        private String message;

        public AddErrorListenerCallResponse(int _line, int _column, String _source, String _message) {
            line = _line;
            column = _column;
            source = _source;
            message = _message;
        }
    }
}
