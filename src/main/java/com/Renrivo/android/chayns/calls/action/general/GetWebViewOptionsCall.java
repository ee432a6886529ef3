package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the web view's {backgroundColor, overScrollMode} as SetWebViewOptionsCall takes them.
 */
public class GetWebViewOptionsCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, new OptionsResponse(_requestHandler.getCallInterface().getWebViewBackgroundColor(),
                _requestHandler.getCallInterface().getWebViewScrollMode()));
    }

    private static class OptionsResponse {
        private String backgroundColor;
        private int overScrollMode;

        OptionsResponse(int _backgroundColor, int _overScrollMode) {
            backgroundColor = String.format("#%08X", _backgroundColor);
            overScrollMode = _overScrollMode;
        }
    }
}
