package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Plays or stops the radio stream; without play it toggles.
 */
public class PlaybackControlCall extends BaseChaynsCall {

    private Boolean play;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (play != null ? play : !_requestHandler.getCallInterface().isPlayingRadioStream()) {
            _requestHandler.getCallInterface().startRadioStream();
        } else {
            _requestHandler.getCallInterface().stopRadioStream();
        }
    }
}
