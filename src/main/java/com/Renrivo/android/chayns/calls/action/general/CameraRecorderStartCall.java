package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Starts the camera recorder (startWithSnap: with a first picture posted to snapUrl).
 */
public class CameraRecorderStartCall extends BaseChaynsCall {

    private boolean startWithSnap;
    private int cameraType;
    private int videoQuality;
    private int videoBitrate;
    private String snapUrl;
    private String orientation;
    private int videoEncoding;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().startCameraRecorder(startWithSnap, enumAt(CameraType.values(), cameraType, CameraType.BACK),
                enumAt(VideoQuality.values(), videoQuality, VideoQuality.MEDIUM), videoBitrate, snapUrl, orientation,
                enumAt(VideoEncoding.values(), videoEncoding, VideoEncoding.H264));
    }

    public enum CameraType {
        BACK,
        FRONT
    }

    public enum VideoQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    public enum VideoEncoding {
        H264,
        VP8
    }
}
