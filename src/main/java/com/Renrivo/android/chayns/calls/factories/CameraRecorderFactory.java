package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CameraRecorderStartCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The CameraRecorder area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface CameraRecorderFactory {
    void startCameraRecorder(boolean startWithSnap, CameraRecorderStartCall.CameraType cameraType, CameraRecorderStartCall.VideoQuality videoQuality, int videoBitrate, String snapUrl, String orientation, CameraRecorderStartCall.VideoEncoding videoEncoding);
    String snapCameraRecorder(Callback<String> callback, String data);
}
