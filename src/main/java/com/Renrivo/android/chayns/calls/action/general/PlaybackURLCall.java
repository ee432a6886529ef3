package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Sets the radio stream of the tapp and shows its play button (backgroundPlaying: it plays on when the
 * app is left); without a url the stream stops and the button goes.
 */
public class PlaybackURLCall extends BaseChaynsCall {

    private String url;
    private boolean backgroundPlaying;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (url != null) {
            _requestHandler.getCallInterface().setRadioStreamUrl(url);
            _requestHandler.getCallInterface().setRadioStreamBackgroundPlaying(backgroundPlaying);
            _requestHandler.getCallInterface().showRadioStreamButton();
        } else {
            _requestHandler.getCallInterface().stopRadioStream();
            _requestHandler.getCallInterface().hideRadioStreamButton();
        }
    }
}
