package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Scans a QR code with the camera (a CameraType number; timeout in ms); the callback gets its text,
 * null when none was read.
 */
public class QRScanCall extends BaseChaynsCall {

    private int cameraType;
    private int timeout;
    private boolean cancel;
    private boolean enableFlashToggle;
    private boolean enableCameraSwitch;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().scanQRCode(enumAt(CameraType.values(), cameraType, CameraType.BACK), answer(_requestHandler, callback),
                timeout, cancel, enableFlashToggle, enableCameraSwitch);
    }

    public enum CameraType {
        BACK,
        FRONT
    }
}
