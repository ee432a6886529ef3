package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Answers where the device is; permanent: each new position reaches the callback, until a call with
 * stop.
 */
public class RequestGeoLocationCall extends BaseChaynsCall {

    private boolean permanent;
    private boolean stop;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (stop) {
            _requestHandler.getCallInterface().unregisterGeoLocationChange();
        } else if (permanent) {
            _requestHandler.getCallInterface().registerGeoLocationChange(answer(_requestHandler, callback));
        } else {
            injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getCurrentGeoLocation());
        }
    }

    public static class GeoLocation {
        private Double latitude;
        private Double longitude;
        private Float speed;

        public GeoLocation(Double _latitude, Double _longitude, Float _speed) {
            latitude = _latitude;
            longitude = _longitude;
            speed = _speed;
        }
    }
}
