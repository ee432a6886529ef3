package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers whether background tracking runs, and for how many ms more.
 */
public class GetLocationTrackingStateCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getLocationTrackingState());
    }

    public static class LocationTrackingState {
        private boolean active;
        private int timeRemaining;

        public LocationTrackingState(boolean _active, int _timeRemaining) {
            active = _active;
            timeRemaining = _timeRemaining;
        }
    }
}
