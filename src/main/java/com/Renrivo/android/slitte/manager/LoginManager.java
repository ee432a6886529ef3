/*
 * Singleton that runs sign-in through several identity providers (Facebook, Google, Amazon and
 * Azure via MSAL) and feeds each provider's access token into one SessionV2 session, which every
 * method fetches fresh through getTobitSession. Provider flows either start an activity or custom
 * tab, or call back into login(type, token), which opens the session with the locationid resource
 * and the shared loginCallback. getTobitSession passes this manager as the session's
 * LoginInterface, and onLogin reacts to each status change by requesting data reloads and posting
 * bus events. The manager also listens on the event bus for login and logout completion.
 * wrappActivity is state shared by several flows: it shows or hides wait cursors, drives the
 * Amazon sign-out and is finished after a successful login.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.util.Log;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BadgeUtils;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.LoginCallback;
import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.TobitLoginActivity;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.service.QRCodeUpdateService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.MsalClientException;
import com.microsoft.identity.client.MsalException;
import com.microsoft.identity.client.MsalServiceException;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.User;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LoginManager implements LoginInterface
{
	/**
	 * Created lazily by getInstance on its first call.
	 */
	private static LoginManager INSTANCE;

	/**
	 * Passed to every openSession overload that takes a callback, so those paths finish
	 * wrappActivity once the login succeeds.
	 */
	private LoginCallback<Boolean> loginCallback;
	private PublicClientApplication    azureClientApp;
	/**
	 * Activity of the running login flow. openTobitSession(activity, ...), authAmazonLogin and
	 * authAzureLogin set it. login(type, token) and the provider failure callbacks cast it to
	 * TobitLoginActivity, logout uses it for the Amazon sign-out, and finishTobitLoginActivity
	 * finishes it.
	 */
	private Activity     wrappActivity;
	/**
	 * Result of the last successful interactive MSAL request, stored by the Azure callback before
	 * its token is used.
	 */
	private AuthenticationResult authResult;
	private RequestContext amazonRequestContext;
	/**
	 * Set from outside through setLoginActivityStarted; while it is true, login(activity, ...)
	 * builds the TobitLoginActivity intent but does not start it.
	 */
	private boolean loginActivityStarted;

	private boolean	oldLogin;

	/**
	 * Built in the constructor when the stored login type is Google, otherwise on demand in
	 * authGoogleLogin; logout signs it out only when it exists.
	 */
	private GoogleSignInClient mGoogleSignInClient;


	private LoginManager()
	{
		EventBus.getInstance().register(this);

		String googleClientId = SlitteApp.getAppContext().getResources().getString(R.string.client_id_google_web);

		// LOGIN_TYPE is stored as an ordinal and must be a valid index into LoginTypes.values();
		// when nothing is stored, 0 selects the first constant.
		LoginTypes m_loginType = LoginTypes.values()[Preferences.getPreference(SlitteApp.getAppContext(),
				"LOGIN_TYPE", 0)];

		// Only the provider of the stored login type gets its client at startup, so a later logout
		// can sign that provider out even if no new login ran in this process.
		if (m_loginType == LoginTypes.Google)
		{
			// Configure sign-in to request the user's ID, email address, and basic profile. ID and
			// basic profile are included in DEFAULT_SIGN_IN.
			GoogleSignInOptions gso =
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestIdToken(googleClientId)
							.requestEmail()
							.build();

			// Build a GoogleSignInClient with the options specified by gso.
			mGoogleSignInClient = GoogleSignIn.getClient(SlitteApp.getAppContext(), gso);
		}
		else if (m_loginType == LoginTypes.Azure && azureClientApp == null)
		{
			azureClientApp = new PublicClientApplication(
					SlitteApp.getAppContext(),
					SlitteApp.getAppContext().getResources().getString(R.string.azure_client_Id));

		}

		this.loginCallback = new LoginCallback<Boolean>()
		{
			@Override
			public void callback(Boolean loggedIn)
			{
				// A false result leaves the login activity open so the user can retry.
				if(loggedIn)
				{
					finishTobitLoginActivity();
				}
			}
		};
	}

	/**
	 * The first call builds the instance, which registers it on the event bus and reads
	 * preferences, so SlitteApp's context must already be available.
	 */
	public static LoginManager getInstance()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new LoginManager();
		}
		return INSTANCE;
	}

	public void initFBAccessToken()
	{
		NewFacebookManager.getINSTANCE().initAccessToken(SlitteApp.getAppContext(), R.string.facebook_app_id);
	}

	/**
	 * renewWebToken only renews once the session's cache time has passed, so frequent token
	 * changes do not force a renewal each time.
	 */
	public void registerTracker()
	{
		// tracker will call our callback when the AccessToken changed
		// so that the web token can be renewed if it is outdated

		NewFacebookManager.getINSTANCE().startTracking(new ICallback()
		{
			@Override
			public void callback()
			{
				renewWebToken();
			}
		});
	}

	public void stopTracking()
	{
		NewFacebookManager.getINSTANCE().stopTracking();
	}

	public void getSession(Activity _activity, Bundle _bundle)
	{
	}

	/**
	 * Called on every access instead of caching a field; this manager is passed as the
	 * LoginInterface that receives status changes.
	 */
	public SessionV2 getTobitSession()
	{
		return SessionV2.getActiveSession(SlitteApp.getAppContext(), this);
	}

	/**
	 * A null activity keeps the previous wrappActivity, and loginCallback finishes that activity
	 * if this login succeeds.
	 */
	public void openTobitSession(Activity activity, String _webToken, String _userName, String _password)
	{
		if (activity != null)
		{
			this.wrappActivity = activity;
		}
		getTobitSession().openSession(_webToken, _userName, _password,
				SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),this.loginCallback);
	}

	/**
	 * The location ID is set before opening, because this overload passes none itself; without a
	 * callback, success does not finish wrappActivity.
	 */
	public void openTobitSession(String _webToken)
	{
		getTobitSession().setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
		getTobitSession().openSession(LoginTypes.Tobit, _webToken);
	}

	/**
	 * Same as the web-token overload, but the caller picks the login type and supplies a long
	 * token.
	 */
	public void openTobitSession(LoginTypes type, String _longToken)
	{
		getTobitSession().setLocationID(SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid));
		getTobitSession().openSession(type, _longToken);
	}

	/**
	 * Renews only when the current time in milliseconds is past the session's cache time, e.g.
	 * cache time 1000 and now 1500 renews, now 900 does nothing.
	 */
	public void renewWebToken()
	{
		if (System.currentTimeMillis() > getTobitSession().getCacheConrol())
		{
			getTobitSession().forceRenewToken();
		}
	}

	/**
	 * Common end point for the Amazon and Azure callbacks: it turns a provider access token into
	 * an opened session.
	 */
	public void login(LoginTypes type, String accessToken)
	{
		if(this.wrappActivity != null)
		{
			// Any wrappActivity that is not a TobitLoginActivity throws on the cast; the exception
			// is only logged, so the session still opens without a wait cursor.
			try
			{
				((TobitLoginActivity) this.wrappActivity).showWaitCursor();
			}
			catch(Exception e)
			{
				Log.d("TobitLoginActivity","showWaitCursor: "+e.getMessage());
			}
		}

		getTobitSession().openSession(type,
				accessToken,
				SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
				this.loginCallback);
	}

	public void login(Activity _activity, boolean _forceFacebook, LoginTypes _loginType)
	{
		login(_activity, _forceFacebook, _loginType, null);
	}

	/**
	 * Does nothing when the app mode settings deactivate login. Otherwise it either starts
	 * TobitLoginActivity or opens the login dialog URL in a custom tab.
	 */
	public void login(Activity _activity, boolean _forceFacebook, LoginTypes _loginType, ArrayList<String> _permissions)
	{
		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

		if(!appModeSettings.isDeactivateLogin())
		{
			SettingsManager.getINSTANCE().getLoginDialogUrl();
			// Only when the integer resource locationid equals 378 is the native login activity
			// used; every other value goes to the custom tab branch.
			if (SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid) == 378)
			{
				Intent loginActivitiyIntent = new Intent(_activity, TobitLoginActivity.class);
				// Tobit is checked first, so type Tobit with _forceFacebook true adds only the
				// Tobit extra. Type None with _forceFacebook true adds the Facebook extra, and
				// permissions are attached only in that branch.
				if (_loginType == LoginTypes.Tobit)
				{
					loginActivitiyIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_TOBIT", "Tobit");
				}
				else if (_loginType == LoginTypes.Facebook || _forceFacebook)
				{
					loginActivitiyIntent.putExtra("INTENT_EXTRA_LOGIN_TYPE_FACEBOOK", "Facebook");

					if (_permissions != null)
					{
						loginActivitiyIntent.putExtra("INTENT_EXTRA_PERMISSIONS", _permissions);
					}
				}
				if (!this.loginActivityStarted)
				{
					_activity.startActivity(loginActivitiyIntent);
				}
			}
			else
			{
				SettingsManager.getINSTANCE().getLoginDialogUrl();
				// URL parameters are filled into the login dialog URL before it is parsed and
				// launched.
				String loginUrlV2 = SlitteURLHelper
						.replaceURLParams(SettingsManager.getINSTANCE().getLoginDialogUrl());

				// Passing null builds the intent without a CustomTabsSession.
				CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(null);
				builder.setToolbarColor(ColorManager.getINSTANCE().getToolbar());
				builder.setCloseButtonIcon(BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), R.drawable.ic_arrow_back));
				builder.setShowTitle(true);
				builder.addDefaultShareMenuItem();
				builder.enableUrlBarHiding();

				CustomTabsIntent customTabsIntent = builder.build();

				customTabsIntent.launchUrl(_activity, Uri.parse(loginUrlV2));

			}
		}
	}

	/**
	 * Skipped while a session is logged in; LoginTypes.None leaves the Facebook choice to
	 * _forceFacebook.
	 */
	public void login(Activity _activity, boolean _forceFacebook)
	{
		if(!isLoggedIn())
		{
			login(_activity, _forceFacebook, LoginTypes.None);
		}
	}

	/**
	 * try a background login w/o dialog
	 *
	 * @param _activity
	 *            the calling activity
	 * @param _permissions
	 *            permissions to request
	 */
	public void silentFacebookConnect(final Activity _activity, final CallbackManager _callbackManager,
			final ArrayList<String> _permissions)
	{
		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

		if(!appModeSettings.isDeactivateLogin())
		{
			// Only a TobitLoginActivity caller triggers the Facebook login; any other activity is
			// ignored.
			if (_activity instanceof TobitLoginActivity)
			{
				NewFacebookManager.getINSTANCE().login(_activity, _callbackManager, new IValueCallback<Boolean>()
				{
					@Override
					public void callback(Boolean Value)
					{
						// On success with permissions, requestPermissions takes over and opens the
						// session itself if needed. In every other case the session opens with
						// whatever Facebook token exists, even after a failed login.
						if (Value && _permissions != null)
						{
							requestPermissions(_activity, _callbackManager, _permissions);
						}
						else
						{
							// Without a Facebook token there is nothing to open, so the call ends
							// silently.
							if (NewFacebookManager.getINSTANCE().getAccessToken() != null)
							{
								getTobitSession().openSession(LoginTypes.Facebook,
										NewFacebookManager.getINSTANCE().getAccessToken(),
										SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
										LoginManager.this.loginCallback);
							}

						}
					}
				});
			}
		}
	}


	/**
	 * Set by authAmazonLogin or setAmazonRequestContext and cleared by finishTobitLoginActivity,
	 * so it can be null here.
	 */
	public	RequestContext getAmazonRequestContext()
	{
		return this.amazonRequestContext;
	}

	public	PublicClientApplication getAzureClientApp()
	{
		return this.azureClientApp;
	}

	public	void setAmazonRequestContext(RequestContext requestContext)
	{
		this.amazonRequestContext = requestContext;
	}

	/**
	 * Starts the Intent for google Sign-In
	 */
	public	void	authGoogleLogin(final Activity activity)
	{
		// Builds the same options as the constructor when the stored login type was not Google at
		// startup.
		if (mGoogleSignInClient == null)
		{
			String googleClientId = SlitteApp.getAppContext().getResources().getString(R.string.client_id_google_web);

			// Configure sign-in to request the user's ID, email address, and basic profile. ID and
			// basic profile are included in DEFAULT_SIGN_IN.
			GoogleSignInOptions gso =
					new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
							.requestIdToken(googleClientId)
							.requestEmail()
							.build();

			// Build a GoogleSignInClient with the options specified by gso.
			mGoogleSignInClient = GoogleSignIn.getClient(SlitteApp.getAppContext(), gso);
		}

		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		// The sign-in result goes to the calling activity's onActivityResult under
		// GOOGLE_RESULTCODE; this class does not process it.
		activity.startActivityForResult(signInIntent, TobitLoginActivity.GOOGLE_RESULTCODE);
	}

	public	void	authAmazonLogin(final Activity activity)
	{
		// A new context replaces any earlier one on each call, and wrappActivity is stored so the
		// failure callbacks below can hide the wait cursor.
		this.amazonRequestContext = RequestContext.create(activity);

		this.wrappActivity = activity;

		// Receives the result of the interactive authorize request sent from the getToken branch
		// below.
		amazonRequestContext.registerListener(new AuthorizeListener()
		{

			/**
			 * Authentication was successful. You can now do other calls with the token.
			 */
			@Override
			public void onSuccess(AuthorizeResult result)
			{
				Log.d("authAmazonLogin","Successfully authenticated");

				String accessToken = result.getAccessToken();
				String clientId = result.getClientId();

				LoginManager.this.login(LoginTypes.Amazon, result.getAccessToken());
			}

			/**
			 * There was an error during the attempt to authorize the
			 * application.
			 *
			 * @param ae
			 *            the error that occurred during
			 *            authorize
			 */
			@Override
			public void onError(final AuthError ae)
			{
				Log.d("authAmazonLogin","Authentication failed: "+ae.toString());
				((TobitLoginActivity)LoginManager.this.wrappActivity).hideWaitCursor();
			}

			/**
			 * Authorization was cancelled before it could be completed.
			 *
			 * @param cause
			 *            the cause why the authorization was
			 *            cancelled
			 */
			@Override
			public void onCancel(final AuthCancellation cause)
			{
				Log.d("authAmazonLogin","User cancelled login.");
				((TobitLoginActivity)LoginManager.this.wrappActivity).hideWaitCursor();
			}
		});

		/*
         * Perform the authorize operation. If the
		 * user has not yet authorized, they will be prompted for
		 * authorization.
		 */
		final Scope[] scopes = new Scope[] { ProfileScope.profile(), ProfileScope.postalCode() };
		// Asks first for a cached token over profile and postal code. A non-null token logs in
		// directly; otherwise an interactive authorize request for the profile scope only is sent,
		// and its result reaches the listener registered above.
		AuthorizationManager.getToken(SlitteApp.getAppContext(), scopes, new Listener<AuthorizeResult, AuthError>()
		{
			@Override
			public void onSuccess(AuthorizeResult result)
			{
				/*
                 * The user is signed in
				 */
				if (result.getAccessToken() != null)
				{
					String accessToken = result.getAccessToken();
					String clientId = result.getClientId();

					LoginManager.this.login(LoginTypes.Amazon, result.getAccessToken());
				}
				else
				{
					/*
                     * The user is not signed in
					 */
					AuthorizationManager
							.authorize(new AuthorizeRequest.Builder(LoginManager.this.amazonRequestContext).addScope(ProfileScope.profile()).build());
				}
			}

			// Hides the wait cursor on wrappActivity, which authAmazonLogin set just before.
			@Override
			public void onError(AuthError ae)
			{
				((TobitLoginActivity)LoginManager.this.wrappActivity).hideWaitCursor();
			}
		});
	}

	/**
	 * Does nothing when no activity is stored. After finishing, the Amazon context tied to that
	 * activity is dropped; wrappActivity keeps its reference.
	 */
	private void finishTobitLoginActivity()
	{
		if(this.wrappActivity != null)
		{
			this.wrappActivity.finish();
			this.amazonRequestContext = null;
		}
	}

	/**
	 * A new PublicClientApplication is created on every call, replacing any instance from the
	 * constructor, and wrappActivity is stored for the callbacks.
	 */
	public	void	authAzureLogin(final Activity activity)
	{
		this.wrappActivity = activity;

		String[] SCOPES = new String[]{ "https://graph.microsoft.com/User.Read" };

		azureClientApp = new PublicClientApplication(
				SlitteApp.getAppContext(),
				SlitteApp.getAppContext().getResources().getString(R.string.azure_client_Id));

		// Interactive token request for the User.Read scope; the outcome arrives in the callback
		// from getAuthInteractiveCallback.
		azureClientApp.acquireToken(activity, SCOPES, getAuthInteractiveCallback());
	}

	/**
	 * Callback used for interactive request.
	 */
	private AuthenticationCallback getAuthInteractiveCallback() {
		// Success feeds the token into login(Azure, ...); error and cancel only log and hide the
		// wait cursor on wrappActivity.
		return new AuthenticationCallback() {
			@Override
			public void onSuccess(AuthenticationResult authenticationResult) {
				/* Successfully got a token, use it to log in */
				Log.d("AuthenticationCallback", "Successfully authenticated");
				Log.d("AuthenticationCallback", "ID Token received");

				LoginManager.this.authResult = authenticationResult;

				String accessToken = LoginManager.this.authResult.getAccessToken();
				LoginManager.this.login(LoginTypes.Azure, accessToken);
			}

			@Override
			public void onError(MsalException exception) {
				/* Failed to acquireToken */
				Log.d("AuthenticationCallback", "Authentication failed: " + exception.toString());
				if (exception instanceof MsalClientException) {
					/* Exception inside MSAL, more info inside the exception */
				} else if (exception instanceof MsalServiceException) {
					// Exception when communicating with the STS, likely config issue
				}
				((TobitLoginActivity)LoginManager.this.wrappActivity).hideWaitCursor();
			}

			@Override
			public void onCancel() {
				/* User canceled the authentication */
				Log.d("AuthenticationCallback", "User cancelled login.");
				((TobitLoginActivity)LoginManager.this.wrappActivity).hideWaitCursor();
			}
		};
	}



	public void clearTobitSession()
	{
		getTobitSession().clearSession();
	}


	/**
	 * logout and optionaly clear also the tobit-session
	 *
	 *
	 * @param _onlyFB
	 */
	public void logout(boolean _onlyFB)
	{
		// Provider sign-outs run first (Google, then every cached MSAL user, then Amazon), then
		// the session and Facebook logout, and the user image is deleted last in all cases.
		Logger.enter("LoginManager.logout");

		if(mGoogleSignInClient != null)
		{
			mGoogleSignInClient.signOut();
		}

		if(azureClientApp != null)
		{
			try
			{
				// getUsers can throw MsalClientException; it is caught and logged, and the logout
				// continues.
				final List<User> users = azureClientApp.getUsers();

				if (users != null && users.size() > 0)
				{
					// Both branches remove every cached MSAL user.
					if (users.size() == 1)
					{
						azureClientApp.remove(users.get(0));
					}
					else
					{
						for (int i = 0; i < users.size(); i++)
						{
							azureClientApp.remove(users.get(i));
						}
					}
				}
			}
			catch (MsalClientException e)
			{
				/* No User */
				Log.d("LoginManager", "MSAL Exception Generated while getting users: " + e.toString());
			}
			catch (IndexOutOfBoundsException e)
			{
				/* No User */
				Log.d("LoginManager", "User at this position does not exist: " + e.toString());
			}
		}

		try
		{
			// The Amazon sign-out needs an activity, so it runs only when a flow stored one; any
			// exception is printed and the logout goes on.
			if(this.wrappActivity != null)
			{
				AuthorizationManager.signOut(this.wrappActivity, new Listener<Void, AuthError>(){
					@Override
					public void onSuccess(final Void response) {
						// Desired outcome
					}

					@Override
					public void onError(final AuthError authError) {
						// An error has occurred, the users data may not be cleared.
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

		// When logout is deactivated, the session logout, Facebook logout and push data clearing
		// are skipped, but the provider sign-outs above and the image deletion below still happen.
		if (!appModeSettings.isDeactivateLogout())
		{
			// _onlyFB true keeps the session and skips the push registration request; the Facebook
			// logout and push data clearing still run.
			if (!_onlyFB)
			{
				getTobitSession().logout();
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
			}

			NewFacebookManager.getINSTANCE().logout();

			// clear chayns push datas
			MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();
		}

		// clear also user-image on logout !
		if (!FileManager.deleteFile(FileManager.getImagePath(SlitteApp.getAppContext(),
				FileManager.eImageTypes.chaynsUserImage, "userimage.jpg")))
		{
			// Reached when deleteFile reports false; the logout is not affected.
			Logger.e("USERIMAGE konnte nicht geloescht werden!");
		}
	}

	public void requestPermissions(final Activity _activity, final CallbackManager _callbackManager, final ArrayList<String> _permissions)
	{
		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

		if(!appModeSettings.isDeactivateLogin())
		{
			// Taken before the request, so a grant opens the session only if the login type was
			// not Facebook beforehand.
			final boolean wasLoggedIn = isFBLoggedIn();

			NewFacebookManager.getINSTANCE().requestPermissions(_activity, _callbackManager, _permissions, new IValueCallback<Boolean>()
			{
				@Override
				public void callback(Boolean Value)
				{
					// Example: not Facebook before and grant true opens the session. Facebook
					// before, or grant false, leaves the session as it is.
					if (!wasLoggedIn && Value)
					{
						getTobitSession().openSession(LoginTypes.Facebook,
								NewFacebookManager.getINSTANCE().getAccessToken(),
								SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
								LoginManager.this.loginCallback);
					}
					// Posted for every result, granted or not, so listeners can update their
					// permission state.
					EventBus.getInstance().post(new OnRequestPermissionsChangedEvent(Value));
				}
			});
		}
	}

	/**
	 * checkin toFacebook
	 * 
	 * @param _activity
	 * @param _callbackManager
	 */
	public void checkin(Activity _activity, CallbackManager _callbackManager)
	{
		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

		if(!appModeSettings.isDeactivateLogin())
		{
			// Checks in at the Facebook ID from SettingsManager; OnCheckedInEvent is posted only
			// when the check-in callback fires.
			NewFacebookManager.getINSTANCE().checkIn(_activity, _callbackManager, SettingsManager.getINSTANCE().getFacebookID(), new ICallback()
			{

				@Override
				public void callback()
				{
					EventBus.getInstance().post(new OnCheckedInEvent());
				}
			});
		}
	}

	/**
	 * load the friends (requires permission in request!)
	 *
	 * @param _activity
	 * @param _callbackManager
	 * @param _callback
	 */
	public void loadFBFriends(Activity _activity, CallbackManager _callbackManager, IValueCallback<JSONArray> _callback, boolean _withMe)
	{
		AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();

		if(!appModeSettings.isDeactivateLogin())
		{
			NewFacebookManager.getINSTANCE().requestFriends(_activity, _callbackManager, _withMe, _callback);
		}
	}

	/**
	 * Needs both a login type and short-token data; if either is missing the result is null.
	 * getLastName follows the same rule.
	 */
	public String getFirstName()
	{
		String retval = null;

		if(getTobitSession().getLoginType() != null && getTobitSession().getShortTokenData() != null)
		{
			retval = getTobitSession().getShortTokenData().getFirstName();
		}

		return retval;
	}

	public String getFacebookProfilePicture()
	{
		String retval = null;
		if (getTobitSession().getLoginType() != null && getTobitSession().getLoginType().equals(LoginTypes.Facebook))
		{
			retval = NewFacebookManager.getINSTANCE().getProfilePicture();
		}
		return retval;
	}

	public String getLastName()
	{
		String retval = null;

		if(getTobitSession().getLoginType() != null && getTobitSession().getShortTokenData() != null)
		{
			retval = getTobitSession().getShortTokenData().getLastName();
		}

		return retval;
	}

	/**
	 * Unlike the other accessors, this one checks the session status through isLoggedIn, not only
	 * the login type.
	 */
	public String getName()
	{
		if (isLoggedIn() && getTobitSession().getShortTokenData() != null) {
			String name = getTobitSession().getShortTokenData().getName();
			return name;
		}
		return null;
	}

	public String getWebToken()
	{
		String retval = null;

		if(getTobitSession().getLoginType() != null)
		{
			retval = getTobitSession().getShortToken();
		}

		return retval;
	}

	/**
	 * Returned without checking the login type, unlike getWebToken.
	 */
	public String getLongToken()
	{
		String retval = getTobitSession().getLongToken();

		return retval;
	}

	/**
	 * Only a Facebook session yields the Facebook token; every other login type returns null.
	 */
	public String getFBAccessToken()
	{
		String retval = null;

		if(getTobitSession().getLoginType() != null)
		{
			switch (getTobitSession().getLoginType())
			{
				case Facebook:
					retval = NewFacebookManager.getINSTANCE().getAccessToken();
					break;
				default:
					break;
			}
		}

		return retval;
	}

	public String getFBID()
	{
		String retval = null;

		if(getTobitSession().getLoginType() != null)
		{
			switch (getTobitSession().getLoginType())
			{
				case Facebook:
					retval = NewFacebookManager.getINSTANCE().getID();

					// When the Facebook manager has no ID, it falls back to the Facebook user ID
					// in the short-token data, and to null if that data is missing.
					if(retval == null)
					{
						if (getTobitSession().getShortTokenData() != null)
						{
							retval = getTobitSession().getShortTokenData().getFacebookUserID();
						}
						else
						{
							retval = null;
						}
					}
					break;
				default:
					break;
			}
		}

		return retval;
	}

	/**
	 * get the tobit user id or 0 if no user is logged in (with valid webtoken)
	 *
	 * @return
	 */
	public int getTobitUserID()
	{
		int retval = 0;

		if(getTobitSession().getLoginType() != null)
		{
			if (getTobitSession().getShortTokenData() != null)
			{
				retval = getTobitSession().getShortTokenData().getTobitUserID();
			}
			else
			{
				retval = 0;
			}
		}

		return retval;
	}

	/**
	 * get the personID or null if no user is logged in (with valid webtoken)
	 *
	 * @return
	 */
	public String getPersonID()
	{
		String retval = null;

		if(getTobitSession().getLoginType() != null)
		{
			if (getTobitSession().getShortTokenData() != null)
			{
				retval = getTobitSession().getShortTokenData().getPersonID();
			}
			else
			{
				retval = null;
			}
		}

		return retval;
	}

	/**
	 * Based on the session status, while isFBLoggedIn below uses only the stored login type.
	 */
	public boolean isLoggedIn()
	{
		return getTobitSession().getSessionStatus() == SessionStatus.LOGGED_IN;
	}

	public boolean isFBLoggedIn()
	{
		return getTobitSession().getLoginType() == LoginTypes.Facebook;
	}

	/**
	 * On success the session is reopened with its own stored type and access token plus
	 * loginCallback; failures are ignored.
	 */
	@Subscribe
	public void onLoginDoneEvent(OnLoginDoneEvent _event)
	{
		if (_event.isSuccess())
		{
			getTobitSession().openSession(getTobitSession().getLoginType(),
					getTobitSession().getAccessToken(),
					SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid),
					this.loginCallback);
		}
	}

	/**
	 * Resets what depends on the user: the logging person ID, accounts, app badge, saved user name
	 * and QR widget, and posts events so views refresh.
	 */
	@Subscribe
	public void onLogoutDoneEvent(OnLogoutDoneEvent _event)
	{
		LoggingManager.getINSTANCE().setPersonId(null);

		AccountManager.getInstance().clearAccounts();

		BadgeUtils.clearBadge(SlitteApp.getAppContext());

		EventBus.getInstance().post(new OnAccountDataLoaded());
		EventBus.getInstance().post(new OnLoggedOutEvent());
		EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
		EventBus.getInstance().post(new OnChaynsIDAreaUpdateEvent());

		// Cleared here because onLogin stores the name on each LOGGED_IN status.
		Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME", null);

		Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
		SlitteApp.getAppContext().startService(qrWidgetIntent);
	}

	@Override
	public void onLogin(SessionStatus newStatus, SessionStatus oldStatus)
	{
		// Called by the session with the new and old status; a forced logout only runs
		// logout(false), after the push registration request below.
		Logger.enter();

		// request the push registration after every login/logout
		SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));

		// Session is force logout
		if (newStatus == SessionStatus.FORCE_LOGOUT)
		{
			// Full logout, including the session, which can report another status change back into
			// this method.
			logout(false);
		}
		else
		{
			// if Login the speedlogging PersonId is Set and the user (with accounts projects...) is
			// reloaded
			if (newStatus == SessionStatus.LOGGED_IN)
			{
				// The person ID must be read after the status becomes LOGGED_IN, since getPersonID
				// depends on the session's short-token data.
				LoggingManager.getINSTANCE().setPersonId(getPersonID());
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User));

				AccountManager.getInstance().loadAccountData();

				Preferences.setPreference(SlitteApp.getAppContext(), "PREF_SAVED_USER_NAME",
						getName());
			}

			// status changed (except a forced logout becoming a plain logout): reload the Suffixes
			if (newStatus != oldStatus
					&& !(newStatus == SessionStatus.NOT_LOGGED_IN && oldStatus == SessionStatus.FORCE_LOGOUT))
			{
				// Example: NOT_LOGGED_IN to LOGGED_IN reloads tabs and suffixes; FORCE_LOGOUT to
				// NOT_LOGGED_IN or an unchanged status loads Settings and ADS instead.
				EventBus.getInstance().post(new OnTabsChangedEvent(false, false));
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes, 0));
			}
			else
			{
				// ansonsten Settings und ADS laden
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings));
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.ADS));
			}

			{
				// Splashscreen aufmachen
				SlitteApp.setIsSplashscreenGetSlitteData(true);
				// Runs on every status report that is not a forced logout, so the splash screen
				// flag is set and all data is reloaded each time.
				SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.All));
				SlitteApp.getAppContext().startService(new Intent(SlitteApp.getAppContext(), SlitteDataService.class));
			}

			// QR-Code Widget updaten
			if (newStatus == SessionStatus.LOGGED_IN)
			{
				// The QR widget is refreshed here only on login; onLogoutDoneEvent refreshes it on
				// logout.
				Intent qrWidgetIntent = new Intent(SlitteApp.getAppContext(), QRCodeUpdateService.class);
				SlitteApp.getAppContext().startService(qrWidgetIntent);
			}

			// Eventcall "OnLoggedIn"
			if (newStatus != oldStatus)
			{
				// Posted on every status change, carrying false when the new status is not
				// LOGGED_IN, so it also signals logouts.
				EventBus.getInstance().post(new OnLoggedInEvent(newStatus == SessionStatus.LOGGED_IN));
			}
		}
	}

	/**
	 * Lets the login activity report whether it is open, so login(activity, ...) does not start a
	 * second one.
	 */
	public void setLoginActivityStarted(boolean isStarted)
	{
		this.loginActivityStarted = isStarted;
	}

	/**
	 * Returns the flag set through setLoginActivityStarted.
	 */
	public boolean getLoingActivityStarted()
	{
		return this.loginActivityStarted;
	}
}
