package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Takes a photo and uploads it; the callback gets the photo (its state, local and server URL).
 */
public class TakeUploadImageCall extends BaseChaynsCall {

    private UploadImageCall.Options options;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().takePictureWithResponse(options, answer(_requestHandler, callback));
    }
}
