package com.Renrivo.android.chayns.api.network;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.request.DeviceTokenRequest;
import com.Renrivo.android.chayns.api.models.response.AdResponse;
import com.Renrivo.android.chayns.api.models.response.BeaconResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsCaptionResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDContentByIDResponse;
import com.Renrivo.android.chayns.api.models.response.ChaynsIDResponse;
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse;
import com.Renrivo.android.chayns.api.models.response.PushSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.models.response.TappSuffixesResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.models.response.UserResponse;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The site API (Retrofit 1), relative to ServerURL's base URL of one location. The user calls need
 * the access token that BaseAPIClient sends; the timestamp asks for data newer than that mark.
 */
public interface ChaynsService {

    @GET("/Device/Settings")
    DeviceSettingsResponse getDeviceSettings();

    @POST("/Device/PushSettings")
    Response saveDevicePushSettings(@Body List<PushSetting> _pushSettings);

    @POST("/Device/Token")
    Response saveDeviceToken(@Body DeviceTokenRequest _request);

    @GET("/Settings")
    LocationSettingsResponse getLocationSettings();

    @GET("/Tapps")
    TappsResponse getTapps(@Query("timestamp") int _timestamp);

    @GET("/Tapps/{tappId}")
    TappsResponse getTapp(@Path("tappId") int _tappId);

    @GET("/Tapps/Suffixes")
    TappSuffixesResponse getTappSuffixes(@Query("timestamp") int _timestamp);

    @GET("/Tapps/{tappId}/Suffix")
    TappSuffixesResponse getTappSuffix(@Path("tappId") int _tappId);

    @GET("/User")
    UserResponse getUser();

    @GET("/User/PushSettings")
    PushSettingsResponse getUserPushSettings();

    @POST("/User/PushSettings")
    Response saveUserPushSettings(@Body List<PushSetting> _pushSettings);

    @GET("/User/ChaynsCaption")
    ChaynsCaptionResponse getUserChaynsCaption(@Query("timestamp") int _timestamp);

    @GET("/Device/MyChaynsPush")
    MyChaynsPushResponse getMyChaynsPush(@Query("timestamp") int _timestamp);

    @POST("/Device/MyChaynsPush")
    Response saveMyChaynsPush(@Body MyChaynsPushContents[] _request);

    @GET("/ChaynsID")
    ChaynsIDResponse getChaynsIDArea(@Query("timestamp") int _timestamp);

    @GET("/ChaynsID/{id}")
    ChaynsIDContentByIDResponse getChaynsIDContentId(@Path("id") int _id);

    @GET("/Resources")
    ResourcesResponse getResources(@Query("timestamp") int _timestamp);

    @GET("/Ads")
    AdResponse getAds(@Query("timestamp") int _timestamp);

    @GET("/Beacons")
    BeaconResponse getBeacons(@Query("timestamp") int _timestamp);
}
