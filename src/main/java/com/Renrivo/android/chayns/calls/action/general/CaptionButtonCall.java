package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows the caption button with text, whose clicks reach the callback, or (enabled false) hides it.
 */
public class CaptionButtonCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String text;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled && text != null) {
            _requestHandler.getCallInterface().showCaptionButton(text, value -> injectJavascript(_requestHandler, callback, null));
        } else {
            _requestHandler.getCallInterface().hideCaptionButton();
        }
    }
}
