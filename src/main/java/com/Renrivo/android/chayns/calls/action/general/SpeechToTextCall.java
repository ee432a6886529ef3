package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.speech.RecognizerIntent;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Listens to the user (in language, e.g. "de-DE"); the callback gets what was understood, null when
 * speech recognition isn't there.
 */
public class SpeechToTextCall extends BaseChaynsCall {

    private String language;
    private String title;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (!_requestHandler.getCallInterface().isSpeechRecognitionAvailable()) {
            injectJavascript(_requestHandler, callback, null);
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        if (title != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, title);
        }
        _requestHandler.getCallInterface().startSpeechRecognition(intent, answer(_requestHandler, callback));
    }
}
