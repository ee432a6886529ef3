package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Reads text out (in language, e.g. "de-DE").
 */
public class TextToSpeechCall extends BaseChaynsCall {

    private String language;
    @JSONRequired
    private String text;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().startTextToSpeech(language, text);
    }
}
