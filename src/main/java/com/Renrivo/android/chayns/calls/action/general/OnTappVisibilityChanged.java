package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Each time the tapp is shown, hidden or shown again after a reload, the callback gets {tappEvent} (a
 * TappEvent number).
 */
public class OnTappVisibilityChanged extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().registerTappVisibilityChange(value -> injectJavascript(_requestHandler, callback, new TappEventResponse(value)));
    }

    private static class TappEventResponse {
        private int tappEvent;

        TappEventResponse(TappEvent _tappEvent) {
            tappEvent = _tappEvent.ordinal();
        }
    }

    public enum TappEvent {
        ON_SHOW,
        ON_HIDE,
        ON_REFRESH
    }
}
