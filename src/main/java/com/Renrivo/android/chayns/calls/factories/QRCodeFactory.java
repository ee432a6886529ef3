package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The QRCode area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface QRCodeFactory {
    void showOPMQRCode();
    void showQRCode(String text);
    void generateQRCode(String text, Callback<String> callback);
    void scanQRCode(QRScanCall.CameraType cameraType, Callback<String> callback, int timeout, boolean cancel, boolean enableFlashToggle, boolean enableCameraSwitch);
    void hiddenQRScan(boolean status, QRScanCall.CameraType cameraType, Callback<String> callback);
}
