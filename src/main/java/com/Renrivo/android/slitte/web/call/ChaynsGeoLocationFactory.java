/*
 * Bridges geolocation and background location-tracking requests from the web view to Android.
 * Coordinates are not read from a location provider here; they are parsed from the shared
 * preferences PREF_LOCATION_LONG and PREF_LOCATION_LAT. Live updates start through
 * webView.startLiveGeoLocation once PermissionManager reports the location permission granted and
 * Google Play services report SUCCESS. A user-recoverable Play services error shows the system
 * error dialog instead. Tracking starts LocationTrackingService with its settings as intent
 * extras, and unregistering removes the stored settings and stops that service.
 */
package com.Renrivo.android.slitte.web.call;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.Renrivo.android.chayns.calls.action.general.GetLocationTrackingStateCall;
import com.Renrivo.android.chayns.calls.action.general.LocationTrackingCall;
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.GeoLocationFactory;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.LocationTrackingService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

public class ChaynsGeoLocationFactory implements GeoLocationFactory {

	/**
	 * Request code handed to requestPermissions so the permission result delivered to the activity
	 * can be matched to this request.
	 */
	public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

	private IChaynsWebView webView;

	public ChaynsGeoLocationFactory(IChaynsWebView webView) {
		this.webView = webView;
	}

	/**
	 * Returns true only if fine location is already granted; otherwise it fires an asynchronous
	 * permission request on the SlitteActivity instance and returns false at once, without waiting
	 * for the user's answer.
	 */
	private boolean checkLocationPermission() {
		if (ContextCompat.checkSelfPermission(SlitteActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// No explanation needed, we can request the permission.
			ActivityCompat.requestPermissions(SlitteActivity.getInstance(),
						new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSIONS_REQUEST_LOCATION);
			return false;
		}

		return true;
	}


	/**
	 * The result comes straight from the stored preferences, even when permission is missing; the
	 * permission flow below only runs asynchronously and cannot change this return value. With
	 * nothing stored, both strings default to "-1.0", giving latitude -1.0, longitude -1.0 and
	 * speed 0.0.
	 */
	@Override
	public RequestGeoLocationCall.GeoLocation getCurrentGeoLocation() {
		if (ContextCompat.checkSelfPermission(SlitteActivity.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			// Entered only while permission is not granted, so when it already is, this method
			// does not start live geolocation itself.
			PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
				@Override
				public void callback(Boolean Value) {
					if (Value) {
						int playServiceStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity());
						if (playServiceStatusCode != ConnectionResult.SUCCESS) {
							if (GooglePlayServicesUtil.isUserRecoverableError(playServiceStatusCode)) {
								Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playServiceStatusCode, webView.getActivity(),
										BaseFragmentActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES);
								if (errorDialog != null) {
									errorDialog.show();
								}
							}
						} else {
							// After 1000 ms, posts an OnSelectTapEvent for the current tapp id
							// through the EventBus, while live geolocation is started right away
							// below.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									EventBus.getInstance().post(new OnSelectTapEvent(true, TabManager.getINSTANCE().getCurrentTappId(), null, OnSelectTapEvent.TapEventType.TAPPID, false));
								}
							}, 1000);
							webView.startLiveGeoLocation(true);
						}
					}
				}
			});
		}

		String strLong = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_LOCATION_LONG", "-1.0");
		String strLat = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_LOCATION_LAT", "-1.0");
		// Double.parseDouble throws NumberFormatException if a stored value is not numeric.
		Double doubleLong = Double.parseDouble(strLong);
		Double doubleLat = Double.parseDouble(strLat);
		// The GeoLocation constructor takes latitude first, then longitude, the reverse of the
		// read order above.
		return new RequestGeoLocationCall.GeoLocation(doubleLat, doubleLong, 0.0f);
	}

	@Override
	public void registerGeoLocationChange(final Callback<RequestGeoLocationCall.GeoLocation> callback) {
		// Registered before live updates are started, so an update that arrives right after the
		// start finds the callback in place. Each update supplies only a speed; the coordinates
		// are read again from preferences every time the callback fires.
		webView.setCallback(ChaynsWebViewCallback.GEO_LOCATION, new IValueCallback<Float>() {
			@Override
			public void callback(Float _speed) {
				String strLong = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_LOCATION_LONG", "-1.0");
				String strLat = Preferences.getPreference(SlitteApp.getAppContext(),"PREF_LOCATION_LAT", "-1.0");
				Double doubleLong = Double.parseDouble(strLong);
				Double doubleLat = Double.parseDouble(strLat);
				RequestGeoLocationCall.GeoLocation returnLocation = new RequestGeoLocationCall.GeoLocation(doubleLat, doubleLong, _speed);
				callback.callback(returnLocation);
			}
		});


		// Unlike getCurrentGeoLocation, the permission flow runs here every time. On a false
		// result, only the callback registered above remains.
		PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
			@Override
			public void callback(Boolean Value) {
				if (Value) {
					int playServiceStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(webView.getActivity());
					if (playServiceStatusCode != ConnectionResult.SUCCESS) {
						if (GooglePlayServicesUtil.isUserRecoverableError(playServiceStatusCode)) {
							Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playServiceStatusCode, webView.getActivity(),
									BaseFragmentActivity.REQUEST_CODE_RECOVER_PLAY_SERVICES);
							if (errorDialog != null) {
								errorDialog.show();
							}
						}
					} else {
						webView.startLiveGeoLocation(true);
					}
				}
			}
		});
	}

	@Override
	public void unregisterGeoLocationChange() {
		// Stops the updates before the callback is removed, so no update is dispatched to a
		// missing GEO_LOCATION callback.
		webView.stopLiveGeoLocation();
		webView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
	}

	@Override
	public void registerLocationTracking(int _interval, float _distance, final String _postUrl , final LocationTrackingCall.TrackingType _trackingType, final int _timeout) {
		PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, value -> {
			if (value) {
				// A positive timeout removes any persisted tracking settings instead of storing
				// them. With a timeout of 0 or less, the settings are saved as JSON. For example,
				// interval 60 and distance 10.5 are stored alongside the tracking type's ordinal
				// and the post URL.
				if(_timeout > 0){
					Preferences.removePreference(SlitteApp.getAppContext(),
							"PREF_LOCATION_TRACKING_SETTINGS");
				}else{
					LocationTrackingSettings settings = new LocationTrackingSettings(_interval, _distance, _trackingType.ordinal(), _postUrl);
					Preferences.setPreference(SlitteApp.getAppContext(),
							"PREF_LOCATION_TRACKING_SETTINGS",
							new Gson().toJson(settings));
				}

				// The extras mirror the arguments. The tracking type travels as its enum ordinal
				// under EXTRA_PROVIDER, so reordering the TrackingType constants changes what both
				// the service and the stored JSON receive.
				Bundle bundle = new Bundle();
				bundle.putInt("EXTRA_INTERVAL", _interval);
				bundle.putFloat("EXTRA_DISTANCE", _distance);
				bundle.putInt("EXTRA_TIMEOUT", _timeout);
				bundle.putInt("EXTRA_PROVIDER", _trackingType.ordinal());
				bundle.putString("EXTRA_POST_URL", _postUrl);

				Intent intent = new Intent(SlitteApp.getAppContext(),LocationTrackingService.class);
				intent.putExtras(bundle);

				SlitteApp.getAppContext().startService(intent);
			}
		});

	}

	/**
	 * Delegates to the five-argument overload, so it runs the same permission check, preference
	 * update and service start.
	 */
	@Override
	public void registerLocationTracking(int _interval, float _distance, final String _postUrl, final LocationTrackingCall.TrackingType _trackingType, final int _timeout, Callback<LocationTrackingCall.LocationTrackingResult> _callback) {
		registerLocationTracking(_interval, _distance, _postUrl, _trackingType, _timeout);
	}

	@Override
	public void unregisterLocationTracking() {
		// Removing the stored settings as well as stopping the service leaves no persisted
		// tracking configuration behind.
		Preferences.removePreference(SlitteApp.getAppContext(),
				"PREF_LOCATION_TRACKING_SETTINGS");
		Intent intent = new Intent(SlitteApp.getAppContext(),LocationTrackingService.class);
		SlitteApp.getAppContext().stopService(intent);
	}

	@Override
	public GetLocationTrackingStateCall.LocationTrackingState getLocationTrackingState() {
		// timeRemaining stays 0 unless the service reports itself running.
		boolean isActive = LocationTrackingService.isRunning();
		int timeRemaining = 0;

		if (isActive){
			timeRemaining = LocationTrackingService.getTimeRemaining();
		}

		return new GetLocationTrackingStateCall.LocationTrackingState(isActive, timeRemaining);
	}

	/**
	 * Gson serializes this holder, so its field names become the JSON keys under
	 * PREF_LOCATION_TRACKING_SETTINGS. trackingType holds a TrackingType ordinal, not the enum
	 * itself.
	 */
	public static class LocationTrackingSettings{
		private int interval;
		private float distance;
		private int trackingType;
		private String postUrl;

		public LocationTrackingSettings(int _interval, float _distance, int _trackingType, String _postUrl) {
			this.interval = _interval;
			this.distance = _distance;
			this.trackingType = _trackingType;
			this.postUrl = _postUrl;
		}

		public int getInterval() {
			return interval;
		}

		public float getDistance() {
			return distance;
		}

		public int getTrackingType() {
			return trackingType;
		}

		public String getPostUrl() {
			return postUrl;
		}
	}
}
