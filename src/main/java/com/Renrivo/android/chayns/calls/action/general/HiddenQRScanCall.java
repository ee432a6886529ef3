package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Scans QR codes without showing the camera; each one read reaches the callback. false stops it.
 */
public class HiddenQRScanCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private int cameraType;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().hiddenQRScan(enabled, enumAt(QRScanCall.CameraType.values(), cameraType, QRScanCall.CameraType.BACK),
                answer(_requestHandler, callback));
    }
}
