package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Shows the user's pay-by-app QR code.
 */
public class OpenPBAQRCodeCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showOPMQRCode();
    }
}
