package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Plays one of the FTL game's sounds (an FTLSounds number).
 */
public class FTLPlaySoundCall extends BaseChaynsCall {

    @JSONRequired
    private int sound;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        FTLSounds ftlSound = enumAt(FTLSounds.values(), sound, null);
        if (ftlSound != null) {
            _requestHandler.getCallInterface().playSound(ftlSound);
        }
    }

    public enum FTLSounds {
        SUCCESS,
        ERROR
    }
}
