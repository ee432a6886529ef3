package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Takes a picture with the running camera recorder; the callback gets it.
 */
public class CameraRecorderSnapCall extends BaseChaynsCall {

    private String data;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().snapCameraRecorder(answer(_requestHandler, callback), data);
    }
}
