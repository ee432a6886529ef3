package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Makes a QR code of text: the callback gets it as an image, or without a callback it is shown.
 */
public class QRGenerateCall extends BaseChaynsCall {

    @JSONRequired
    private String text;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (callback != null) {
            _requestHandler.getCallInterface().generateQRCode(text, answer(_requestHandler, callback));
        } else {
            _requestHandler.getCallInterface().showQRCode(text);
        }
    }
}
