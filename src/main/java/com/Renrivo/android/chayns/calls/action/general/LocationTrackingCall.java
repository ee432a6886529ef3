package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Tracks the device's position in the background (every interval ms or distance m, by the
 * TrackingType number, for timeout ms or, with 0, until stopped) and posts it to postUrl; false
 * stops it.
 */
public class LocationTrackingCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private int interval;
    private float distance;
    private String postUrl;
    private int trackingType;
    private int timeout;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (!enabled) {
            _requestHandler.getCallInterface().unregisterLocationTracking();
            return;
        }
        TrackingType type = enumAt(TrackingType.values(), trackingType, TrackingType.GPS);
        if (callback != null) {
            _requestHandler.getCallInterface().registerLocationTracking(interval, distance, postUrl, type, timeout, answer(_requestHandler, callback));
        } else {
            _requestHandler.getCallInterface().registerLocationTracking(interval, distance, postUrl, type, timeout);
        }
    }

    public enum TrackingType {
        GPS,
        NETWORK,
        PASSIVE
    }

    public static class LocationTrackingResult {
    }
}
