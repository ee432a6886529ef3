package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sets the volume of the FTL game's sounds.
 */
public class FTLSetVolumeCall extends BaseChaynsCall {

    @JSONRequired
    private float volume;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setFTLVolume(volume);
    }
}
