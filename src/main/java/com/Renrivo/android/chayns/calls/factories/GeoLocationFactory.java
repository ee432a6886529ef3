package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The GeoLocation area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface GeoLocationFactory {
    RequestGeoLocationCall.GeoLocation getCurrentGeoLocation();
    void registerGeoLocationChange(Callback<RequestGeoLocationCall.GeoLocation> callback);
    void unregisterGeoLocationChange();
    void registerLocationTracking(int interval, float displacement, String url, LocationTrackingCall.TrackingType type, int timeout);
    void registerLocationTracking(int interval, float displacement, String url, LocationTrackingCall.TrackingType type, int timeout, Callback<LocationTrackingCall.LocationTrackingResult> callback);
    void unregisterLocationTracking();
    GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState();
}
