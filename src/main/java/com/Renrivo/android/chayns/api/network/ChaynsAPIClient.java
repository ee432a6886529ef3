/*
 * Wraps each remote call of ChaynsService in a method that calls getService() and returns the
 * typed result. Fetch methods catch any exception, print its stack trace and return whatever
 * checkError yields for the expected response class. Save methods return the raw Response instead,
 * left null when the call throws. Calls for the user's own profile and push settings first check
 * hasToken() and return null without any request when it is false. The three protected overrides
 * give the base class the service interface, the app name and the server URL.
 */
package com.Renrivo.android.chayns.api.network;

import android.content.Context;

import com.Renrivo.android.api.base.BaseAPIClient;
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

public class ChaynsAPIClient extends BaseAPIClient<ChaynsService>
{
	/**
	 * Defaults to "chayns" and is replaced only by the seven-argument constructor; getAppName
	 * hands it to the base class.
	 */
	private String APP_NAME = "chayns";

	public ChaynsAPIClient( final Context context,
							final boolean debugServer,
							final boolean logging,
							final String tobitAccessToken,
							final String language,
							final String installerSource )
	{
		super( context, debugServer, logging, tobitAccessToken, language, installerSource );
	}

	public ChaynsAPIClient( final Context context,
							final boolean debugServer,
							final boolean logging,
							final String tobitAccessToken,
							final String language,
							final String installerSource,
							final String appName )
	{
		super( context, debugServer, logging, tobitAccessToken, language, installerSource );
		// This assignment runs only after super(...) returns, so any read of APP_NAME made during
		// the base constructor sees null rather than "chayns" or appName.
		this.APP_NAME = appName;
	}

	/**
	 * The pattern used by every fetch method: a successful call returns the service result, and an
	 * exception is passed to checkError together with the response class, whose return value
	 * becomes the result.
	 */
	public DeviceSettingsResponse getDeviceSettings()
	{
		DeviceSettingsResponse deviceSettings = null;
		try
		{
			deviceSettings = this.getService().getDeviceSettings();
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			deviceSettings = this.checkError( DeviceSettingsResponse.class, ex );
		}
		return deviceSettings;
	}

	/**
	 * checkError is not used here, so a null Response only means the call threw; the cause is
	 * printed and nothing more is reported.
	 */
	public Response saveDevicePushSettings( final List<PushSetting> pushSettings )
	{
		Response response = null;
		try
		{
			response = this.getService().saveDevicePushSettings( pushSettings );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
		return response;
	}

	public Response saveDeviceToken( final String deviceToken )
	{
		Response response = null;
		try
		{
			// The bare token string is wrapped in a DeviceTokenRequest before it is sent.
			response = this.getService().saveDeviceToken( new DeviceTokenRequest( deviceToken ) );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
		return response;
	}

	public LocationSettingsResponse getLocationSettings()
	{
		LocationSettingsResponse locationSettings = null;
		try
		{
			locationSettings = this.getService().getLocationSettings();
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			locationSettings = this.checkError( LocationSettingsResponse.class, ex );
		}
		return locationSettings;
	}

	/**
	 * The timestamp goes to the service unchanged; the same is true of every other timestamp
	 * parameter in this class.
	 */
	public TappsResponse getTapps( final int _timeStamp )
	{
		TappsResponse tapps = null;
		try
		{
			tapps = this.getService().getTapps( _timeStamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			tapps = this.checkError( TappsResponse.class, ex );
		}
		return tapps;
	}

	/**
	 * A single tapp is fetched with the same TappsResponse type as the timestamp-based list call.
	 */
	public TappsResponse getTapp( final int tappId )
	{
		TappsResponse tapp = null;
		try
		{
			tapp = this.getService().getTapp( tappId );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			tapp = this.checkError( TappsResponse.class, ex );
		}
		return tapp;
	}

	public TappSuffixesResponse getTappSuffixes( final int _timeStamp )
	{
		TappSuffixesResponse tappSuffixes = null;
		try
		{
			tappSuffixes = this.getService().getTappSuffixes( _timeStamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			tappSuffixes = this.checkError( TappSuffixesResponse.class, ex );
		}
		return tappSuffixes;
	}

	/**
	 * Like getTapp, a single suffix comes back in the list-shaped TappSuffixesResponse.
	 */
	public TappSuffixesResponse getTappSuffix( final int tappId )
	{
		TappSuffixesResponse tappSuffix = null;
		try
		{
			tappSuffix = this.getService().getTappSuffix( tappId );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			tappSuffix = this.checkError( TappSuffixesResponse.class, ex );
		}
		return tappSuffix;
	}

	/**
	 * Null here has two meanings: either hasToken() was false and no request was sent, or
	 * checkError returned null after a failure.
	 */
	public UserResponse getUser()
	{
		UserResponse user = null;
		if ( this.hasToken() )
		{
			try
			{
				user = this.getService().getUser();
			} catch ( final Exception ex )
			{
				ex.printStackTrace();
				user = this.checkError( UserResponse.class, ex );
			}
		}
		return user;
	}

	public PushSettingsResponse getUserPushSettings()
	{
		PushSettingsResponse userPushSettings = null;
		if ( this.hasToken() )
		{
			try
			{
				userPushSettings = this.getService().getUserPushSettings();
			} catch ( final Exception ex )
			{
				ex.printStackTrace();
				userPushSettings = this.checkError( PushSettingsResponse.class, ex );
			}
		}
		return userPushSettings;
	}

	/**
	 * Takes the same list type as saveDevicePushSettings but is gated by hasToken(); without a
	 * token it returns null and sends nothing.
	 */
	public Response saveUserPushSettings( final List<PushSetting> pushSettings )
	{
		Response response = null;
		if ( this.hasToken() )
		{
			try
			{
				response = this.getService().saveUserPushSettings( pushSettings );
			} catch ( final Exception ex )
			{
				ex.printStackTrace();
			}
		}
		return response;
	}

	public ChaynsIDResponse getChaynsIDArea( final int timestamp )
	{
		ChaynsIDResponse chaynsIDArea = null;
		try
		{
			chaynsIDArea = this.getService().getChaynsIDArea( timestamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			chaynsIDArea = this.checkError( ChaynsIDResponse.class, ex );
		}
		return chaynsIDArea;
	}

	/**
	 * Delegates to the service method getChaynsIDContentId, which has a different name from this
	 * method.
	 */
	public ChaynsIDContentByIDResponse getChaynsIDContentByID( final int id )
	{
		ChaynsIDContentByIDResponse chaynsIDContentId = null;
		try
		{
			chaynsIDContentId = this.getService().getChaynsIDContentId( id );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			chaynsIDContentId = this.checkError( ChaynsIDContentByIDResponse.class, ex );
		}
		return chaynsIDContentId;
	}

	/**
	 * Delegates to getUserChaynsCaption but does not check hasToken(), unlike getUser and the user
	 * push calls.
	 */
	public ChaynsCaptionResponse getChaynsCaption( final int timestamp )
	{
		ChaynsCaptionResponse userChaynsCaption = null;
		try
		{
			userChaynsCaption = this.getService().getUserChaynsCaption( timestamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			userChaynsCaption = this.checkError( ChaynsCaptionResponse.class, ex );
		}
		return userChaynsCaption;
	}

	public ResourcesResponse getResources( final int timestamp )
	{
		ResourcesResponse resources = null;
		try
		{
			resources = this.getService().getResources( timestamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			resources = this.checkError( ResourcesResponse.class, ex );
		}
		return resources;
	}

	public AdResponse getAds( final int timestamp )
	{
		AdResponse ads = null;
		try
		{
			ads = this.getService().getAds( timestamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			ads = this.checkError( AdResponse.class, ex );
		}
		return ads;
	}

	public BeaconResponse getBeacons( final int timestamp )
	{
		BeaconResponse beacons = null;
		try
		{
			beacons = this.getService().getBeacons( timestamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			beacons = this.checkError( BeaconResponse.class, ex );
		}
		return beacons;
	}

	/**
	 * Tells the base class which interface getService() should return an implementation of.
	 */
	@Override
	protected Class<ChaynsService> getServiceClass()
	{
		return ChaynsService.class;
	}

	@Override
	protected String getAppName()
	{
		return this.APP_NAME;
	}

	/**
	 * Builds the server URL through ServerURL.getAPIURL, passing the API version, location ID and
	 * debug flag unchanged.
	 */
	@Override
	protected String getServerURL( final Context context, final String apiVersion, final int locationID, final boolean debug )
	{
		return ServerURL.getAPIURL( context, apiVersion, locationID, debug );
	}

	public MyChaynsPushResponse getMyChaynsPush( final int timestamp )
	{
		MyChaynsPushResponse myChaynsPush = null;
		try
		{
			myChaynsPush = this.getService().getMyChaynsPush( timestamp );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
			myChaynsPush = this.checkError( MyChaynsPushResponse.class, ex );
		}
		return myChaynsPush;
	}

	/**
	 * The whole array goes out in one call; as with the other save methods, a null return means
	 * the request threw.
	 */
	public Response saveMyChaynsPush( final MyChaynsPushContents[] request )
	{
		Response response = null;
		try
		{
			response = this.getService().saveMyChaynsPush( request );
		} catch ( final Exception ex )
		{
			ex.printStackTrace();
		}

		return response;
	}

}
