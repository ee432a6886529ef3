package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows the indicator that invites the user to touch the page (a click on it reaches the callback), or
 * hides it.
 */
public class InteractionIndicator extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private int zIndex;
    private int padding;
    private boolean resetOnClick;
    private String color;
    private String overlay;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().showInteractionIndicator(zIndex, padding, resetOnClick, color, overlay, value -> injectJavascript(_requestHandler, callback, null));
        } else {
            _requestHandler.getCallInterface().hideInteractionIndicator();
        }
    }
}
