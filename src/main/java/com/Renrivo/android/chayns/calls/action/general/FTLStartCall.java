package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Starts the FTL game, whose events reach the callback, unless it runs already; false stops it.
 */
public class FTLStartCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (!enabled) {
            _requestHandler.getCallInterface().stopFTLGame();
        } else if (!_requestHandler.getCallInterface().isFTLRegistered()) {
            _requestHandler.getCallInterface().startFTLGame(answer(_requestHandler, callback));
        }
    }

    public static class FTLStartCallResponse {
        private int event;
        private String text;

        public FTLStartCallResponse(int _event, String _text) {
            event = _event;
            text = _text;
        }
    }
}
