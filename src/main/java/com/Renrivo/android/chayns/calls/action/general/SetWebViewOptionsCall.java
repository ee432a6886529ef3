package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Sets the web view's background colour ("#RRGGBB") and over-scroll mode (a View.OVER_SCROLL_*
 * value), each when sent.
 */
public class SetWebViewOptionsCall extends BaseChaynsCall {

    private String backgroundColor;
    private Integer overScrollMode;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        int color = parseColor(backgroundColor);
        if (color != Integer.MIN_VALUE) {
            _requestHandler.getCallInterface().setWebViewBackgroundColor(color);
        }
        if (overScrollMode != null) {
            _requestHandler.getCallInterface().setWebViewOverScrollMode(overScrollMode);
        }
    }
}
