package com.Renrivo.android.chayns.calls.action.general;

import android.media.AudioManager;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Plays the sound at url, unless the phone is muted and playOnMute isn't set; the callback is called
 * when it has played.
 */
public class PlaySoundCall extends BaseChaynsCall {

    @JSONRequired
    private String url;
    private boolean stopOtherSounds;
    private boolean playOnMute;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (playOnMute || _requestHandler.getCallInterface().getAudioRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            _requestHandler.getCallInterface().playSound(url, stopOtherSounds, value -> injectJavascript(_requestHandler, callback, null));
        }
    }
}
