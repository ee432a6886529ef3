/*
 * Main activity that ties the Android lifecycle to the shared BaseNavigationManager, the event
 * bus, two Bluetooth LE services and the web views that run page calls. Lifecycle callbacks
 * register and unregister with the bus and receivers, forward each step to the navigation manager,
 * and record foreground/background state in SlitteApp, which other handlers read. onActivityResult
 * is the single return point for every started activity: it routes each request code to the web
 * view of the current NewURLFragment or to the separate site web view, whichever is visible. The
 * mBounded and bleServiceBounded flags track the two service bindings so that stopping and onStop
 * each unbind at most once.
 */
package com.Renrivo.android.slitte;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.widget.Toast;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Implements several callback interfaces so that the navigation manager, list adapters and web
 * views can call back into the running activity.
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo,IChaynsWebView.AdContainerListener {


	/**
	 * Bundle key under which onSaveInstanceState stores the ordinal of m_userMode.
	 */
	private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";

	/**
	 * True while bound to AutostartBleServerService through mBleServiceConnection; every unbind
	 * path clears it before or with the unbind, so onStop does not unbind a second time.
	 */
	boolean	    mBounded;
	/**
	 * Same role as mBounded, but for BleServerService through mServiceConnection; bleServer,
	 * bleWifiScan and bleConnectWifi all check it.
	 */
	private boolean     bleServiceBounded;
	AutostartBleServerService bleServerService;
	public ActionBarManager		    m_actionBarManager;
	private ActionBarDrawerToggle   m_DrawerToggle;
	/**
	 * Request code for the enable-Bluetooth prompt; when its result arrives and Bluetooth is on,
	 * the beacon handler is started.
	 */
	public static int		        INTENT_BLUETOOTH_ACTIVATED = 15;
	private SlitteBroadcastReceiver	m_slitteBroadcastReceiver	= null;
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;
	private Handler					m_handler					= null;
	/**
	 * Pending file-chooser callback from a web view; onActivityResult answers it exactly once and
	 * then nulls it, including with null when an unrelated result arrives.
	 */
	private ValueCallback<Uri>		m_uploadMessage				= null;
	/**
	 * Fallback upload result, used when the chooser returns no intent.
	 */
	private Uri						m_uploadImageUri			= null;
	/**
	 * Guard for the delayed screenshot run: it fires only while the value is below 2 and then sets
	 * it to 3, so it runs at most once.
	 */
	private int						m_takeASelfieEventFired		= 0;
	private boolean                 m_activityPaused;
	/**
	 * Origin and callback kept until the location permission result (request code 5) comes back.
	 */
	private String				    geoLocationString;
	private GeolocationPermissions.Callback geoLocationCallback;
	private Globals.eUserModes		m_userMode					= Globals.eUserModes.User;
	private BaseNavigationManager m_navigationManager 		    = BaseNavigationManager.getINSTANCE();
	/**
	 * Stored by every bleServer call so the service connection can report to the latest caller.
	 */
	public com.Renrivo.android.chayns.calls.data.Callback<Object>  bleServerCallback;
	/**
	 * Overwritten at the end of every startBleServer call, including stop calls.
	 */
	public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;

	/**
	 * Separate site view; while it is VISIBLE, QR-code and Google Pay results go to
	 * webviewChaynsSite instead of the current fragment.
	 */
	private View                    vChaynsSite;
	private ChaynsLocationWebView   webviewChaynsSite;
	private BleServerService        mBluetoothLeService;





	@Override
	protected void onStart() {
		// Starts login tracking; onDestroy stops it with stopTracking.
		Logger.enter();
		super.onStart();
		LoginManager.getInstance().registerTracker();
	}

	@Subscribe
	public void onGoogleApiClientConnectionFailed(OnGoogleApiClientConnectionFailed _event) {
		// The error dialog is shown only while the activity is in the foreground, and
		// getErrorDialog may return null, hence the second check.
		if (_event != null && SlitteApp.isActivityInForground()) {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(_event.getErrorCode(), this, 913);
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
	}

	@Subscribe
	public void onActionbarLogoChanged(OnActionbarLogoChanged _event) {
		// The event can arrive before the action bar manager exists, so it is ignored in that
		// case.
		if(m_actionBarManager != null)
			m_actionBarManager.setLogo(getSupportActionBar());
	}

	@Override
	protected void onRestart() {
		Logger.enter();
		super.onRestart();

		// Re-registers with the bus after a restart; a failure is logged instead of aborting the
		// restart.
		try {
			EventBus.getInstance().register(this);
		} catch (Exception _ex) {
			_ex.printStackTrace();
			Logger.e(_ex.getMessage());
		}


		m_navigationManager.onRestart();

				if (SlitteApp.isReloadOnForground()) {
					// the web token is not renewed when the splash screen already loaded the data
					if (!SlitteApp.IsSplashscreenGetSlitteData())
						LoginManager.getInstance().renewWebToken();
					// Both flags are reset so that the next restart does not reload or skip
					// renewal again.
					SlitteApp.setIsSplashscreenGetSlitteData(false);
					SlitteApp.setReloadOnForground(false);
				}
				// When login is forced and nobody is logged in, the login flow starts again on
				// every restart.
				if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
					LoginManager.getInstance().login(SlitteActivity.getInstance(),false);
				}

			}

	@Override
	protected void onPause() {
		Logger.enter();
		super.onPause();
		if (webviewChaynsSite!=null){
			webviewChaynsSite.onPause();

		}
		m_actionBarManager.onPause();
		try {
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}
		// Other handlers, such as onGoogleApiClientConnectionFailed, read this flag to avoid
		// showing UI while in the background.
		SlitteApp.setIsActivityInForground(false);
		m_activityPaused = true;
		SlitteApp.setAppFromBackground(true);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.enter();
		super.onConfigurationChanged(newConfig);

		m_actionBarManager.onConfigurationChanged();
		// Only NewURLFragment and BaseListFragment recompute their layout; any other fragment is
		// left as is.
		Fragment fragmenm = m_navigationManager.getCurrentFragment();

		if (fragmenm instanceof NewURLFragment) {
			((NewURLFragment) fragmenm).recalculateView();
		} else if (fragmenm instanceof BaseListFragment) {
			((BaseListFragment) fragmenm).recalculateView();
		}

	}



	/**
	 * Notifies the navigation manager before starting the asynchronous background task.
	 */
	private void onWentToBackground() {
		Logger.enter();
		m_navigationManager.onBackground();
		new WentToBackgroundTask(this).execute();
	}

	@Override
	protected void onStop() {
		Logger.enter();

		super.onStop();
		// Runs after super.onStop so the background work starts once the activity is fully
		// stopped.
		onWentToBackground();

		m_navigationManager.onStop();
		ShortcutBuilder.createAppFlag();
        new StopAppTask(this).execute();
		SlitteApp.setAppFromBackground(true);

		// Both bindings are released on stop, and the flags are cleared so a later stop request
		// from bleServer or startBleServer does not unbind again.
		if (mBounded) {
			unbindService(mBleServiceConnection);
			mBounded = false;
		}


		if (bleServiceBounded)
		{
			unbindService(mServiceConnection);
			bleServiceBounded = false;
		}

	}

	@Override
	protected void onDestroy() {
		Logger.enter();

		// Cleared because the process is ending the activity rather than going to the background.
		SlitteApp.setAppFromBackground(false);
		SlitteApp.getGoogleApiClient().disconnect();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(com.Renrivo.android.slitte.manager.NotificationManager.NOTI_WELCOME);

		// Each teardown step sits in its own try block so that one failure does not skip the
		// remaining cleanup.
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			m_navigationManager.onDestroy();
		} catch (Exception _ex) {
			_ex.printStackTrace();
		}

		if (m_slitteBroadcastReceiver != null) {
			try {
				unregisterReceiver(m_slitteBroadcastReceiver);
			} catch (Exception _ex) {
				_ex.printStackTrace();
			}
		}

		if (m_networkChangeBroadCast != null) {
			try {
				unregisterReceiver(m_networkChangeBroadCast);
			} catch (Exception _ex) {
				_ex.printStackTrace();
			}
		}

		try {
			// The stop event is posted before unregistering, so subscribers can end transfers
			// while this activity is still on the bus.
			EventBus.getInstance().post(new OnStopDataTransferEvent());
			EventBus.getInstance().unregister(this);
		} catch (Exception _ex) {
			_ex.printStackTrace();
			Logger.e(_ex.getMessage());
		}

		// The stream service is stopped with an action intent rather than stopService, letting it
		// shut down its own playback.
		if (SlitteApp.isPlayStream()) {
			Intent stream = new Intent(this, AudioStreamService.class);
			stream.setAction("com.Renrivo.android.slitte.STOP_STREAM");
			startService(stream);
		}
		LoginManager.getInstance().stopTracking();
		// The autostart BLE service is stopped only if the system reports it running.
		if(isMyServiceRunning(AutostartBleServerService.class))
		{
			Intent serverService = new Intent(SlitteApp.getAppContext(), AutostartBleServerService.class);
			SlitteApp.getAppContext().stopService(serverService);
		}
		try {
			if (webviewChaynsSite != null) {
				webviewChaynsSite.destroy();
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Logger.enter();

		super.onActivityResult(requestCode, resultCode, intent);

		//region ChaynsCalls internal results
		if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && intent != null) {
			// Assumes an intent with this request code always carries extras; the string goes to
			// the closeInternalFired handler of the current NewURLFragment's web view.
			String object = intent.getExtras().getString("BUNDLE_RESULT_OBJECT");
			Fragment f = m_navigationManager.getCurrentFragment();
			if(f != null)
            {
                if(f instanceof NewURLFragment)
                {
                    if(((NewURLFragment)f).getWebView() != null)
                    {
                        ((NewURLFragment)f).getWebView().closeInternalFired(object);
                    }
                }
            }
		}
		//endregion

		//region file upload result
		if (requestCode == 4) {
			if(m_uploadMessage!=null)
			{
				Uri result = null;

				if (intent == null) {
					result = m_uploadImageUri;
				} else {
					result = intent.getData();
				}

				if (resultCode != RESULT_OK) {
					result = null;
				}

				m_uploadMessage.onReceiveValue(result);
				m_uploadMessage = null;
			}
			return;
		}
		//endregion

		if (m_uploadMessage != null) {
			m_uploadMessage.onReceiveValue(null);
			m_uploadMessage = null;
		}

		//region start beacons when bluetooth has been enabled
		if (requestCode == INTENT_BLUETOOTH_ACTIVATED && SlitteApp.isBluetoothOn()) {
			BeaconHandler.getInstance().start(this);
		}
		//endregion

        //region bluetooth enabled
		if (requestCode == 16) {
			EventBus.getInstance().post(new OnBluetoothEnabledCallback());
		}
		//endregion

		//region IF ScanResult CODE from QR-Code Scan
		if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {

			if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility()==View.VISIBLE){
				if (intent!=null && intent.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
					webviewChaynsSite.fireQRCodeResult(intent.getExtras().getString(CameraActivity.INTENT_QR_CODE_RESULT));
				}else{
					webviewChaynsSite.fireQRCodeResult(null);
				}
			}else{
			m_navigationManager.onActivityResult(intent);
			}

        }
		//endregion

		//region IF Google-Speech CODE from Chayn's Call
		if (requestCode == 684) {
			Fragment fragment = m_navigationManager.getCurrentFragment();

			if (resultCode == RESULT_OK && intent != null) {
				ArrayList<String> result = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if(fragment != null)
				{
					if(fragment instanceof NewURLFragment)
					{
						if(((NewURLFragment)fragment).getWebView() != null)
						{
							((NewURLFragment)fragment).getWebView().fireSpeechToTextCallback(result);
						}
					}
				}
			}
			else
			{
				if(fragment != null)
				{
					if(fragment instanceof NewURLFragment)
					{
						if(((NewURLFragment)fragment).getWebView() != null)
						{
							((NewURLFragment)fragment).getWebView().fireSpeechToTextCallback(null);
						}
					}
				}
			}
		}
		//endregion

		//region IF Sumup CODE from Chayn's Call
		if (requestCode == 32000 && PaymentManager.getINSTANCE().isAvailable()) {
			Fragment fragment = m_navigationManager.getCurrentFragment();
			if(fragment != null)
			{
				if(fragment instanceof NewURLFragment)
				{
					IChaynsWebView  webView = (((NewURLFragment)fragment).getWebView()).getChaynsCalls();
					if(webView != null && webView.hasCallback(ChaynsWebViewCallback.SUMUP_PAYMENT)) {
						webView.getCallback(ChaynsWebViewCallback.SUMUP_PAYMENT).callback(intent);
					}
				}
			}
		}
		//endregion

		//region IF Google-Pay CODE from Chayn's Call
		if (requestCode == 31245) {
			IChaynsWebView  webView = null;
			if(webviewChaynsSite!=null&&vChaynsSite!=null&&vChaynsSite.getVisibility()==View.VISIBLE)
			{
				webView = webviewChaynsSite.getChaynsCalls();
			}else {
				Fragment fragment = m_navigationManager.getCurrentFragment();
				if (fragment != null) {
					if (fragment instanceof NewURLFragment) {
						webView = (((NewURLFragment) fragment).getWebView()).getChaynsCalls();
					}
				}
			}
			if(webView != null && webView.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {

				switch (resultCode) {
					case Activity.RESULT_OK:
						PaymentData paymentData = PaymentData.getFromIntent(intent);
						webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData);
						break;
					case Activity.RESULT_CANCELED:
						// The user cancelled the payment attempt
						webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
						break;
					case AutoResolveHelper.RESULT_ERROR:
						AutoResolveHelper.getStatusFromIntent(intent);
						webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null);
				}
			}
		}
		//endregion

		//region IF Location Permission
		if (requestCode == 5) {

			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

				if (geoLocationCallback != null) {

					if(webviewChaynsSite!=null) {
							geoLocationCallback.invoke(geoLocationString, true, true);
					}
				}
			}else if (geoLocationCallback != null) {
				geoLocationCallback.invoke(geoLocationString, true, false);
			}


		}
			// Google sign-in result; the returned task is already complete and is handled
			// synchronously.
			if (requestCode == TobitLoginActivity.GOOGLE_RESULTCODE)
			{
				// The Task returned from this call is always completed, no need to attach
				// a listener.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
				handleSignInResult(task);
			}
		//endregion

		}

	/**
	 * getResult throws ApiException when sign-in failed; login is attempted only when an ID token
	 * is present.
	 */
	private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			String idToken = account.getIdToken();
			if (idToken != null) {
				LoginManager.getInstance().login(LoginTypes.Google, idToken);
			}
			Toast.makeText(this,"GoogleToken: "+idToken, Toast.LENGTH_LONG).show();
			System.out.println("GoogleToken received: " + (idToken != null));
		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			Log.w("SlitteActivity", "handleSignInResult:error", e);
			Toast.makeText(this,"handleSignInResult: "+ e, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * On product devices, schedules a one-time screenshot run 30 000 ms later unless the selfie
	 * counter has already reached 2.
	 */
	private void prepareProductSettings() {
		Logger.enter();
		if (SlitteApp.isProductDevice()) {
			m_handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (m_takeASelfieEventFired < 2) {
						m_takeASelfieEventFired = 3;
						takeScreenshots();
					}
				}
			}, 30000);
	}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.enter();
		// Runs on every menu creation, so several delayed runnables can be queued; the counter
		// guard still lets only the first one take screenshots.
		prepareProductSettings();


		checkAudioButtonState();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.enter();
		Logger.e("Item ID: " + item.getItemId());
		// The drawer toggle sees the item first; its return value is ignored and the item is
		// always passed on to super.
		m_DrawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}

	@Subscribe
	public void selectAlbumEvent(OnSelectAlbumEvent _event){
		Logger.enter();
		Album dbAlbum = null;
		String strAlbum = _event.getSelectedAlbum();

		Intent showAlbumIntent = new Intent(this, PhotoAlbumImagesActivity.class);
		if (strAlbum.matches("\\d+")) {
			dbAlbum = DBAlbumsManager.getInstance().getAlbum(Long.parseLong(strAlbum));
		}
		else{
			dbAlbum = DBAlbumsManager.getInstance().getAlbum(strAlbum);
		}

		if(dbAlbum != null)
		{
			showAlbumIntent.putExtra("INTENT_EXTRA_ALBUM_DATA", dbAlbum);
			startActivity(showAlbumIntent);
		}
	}

	/**
	 * Start: if BleServerService already runs and a reference is held, connected devices are sent
	 * to the callback; if it does not run, it is bound unless already bound. Stop: unbinds when
	 * bound and always reports STOPPED to a non-null callback.
	 */
	public void bleServer(boolean start, com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
		Intent serverService = new Intent(SlitteActivity.this, BleServerService.class);
		this.bleServerCallback = callback;
		if(start) {
			if (isMyServiceRunning(BleServerService.class)) {
				if (mBluetoothLeService != null) {
					mBluetoothLeService.sendConnectedDevices(callback);
				}
			} else {
				if (!bleServiceBounded) {
					bindService(serverService, mServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		} else {
			if(bleServiceBounded) {
				mBluetoothLeService = null;
				bleServiceBounded = false;
				unbindService(mServiceConnection);
			}
			if(callback != null) {
				BleServerResponse resp = new BleServerResponse();
				resp.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
				callback.callback(resp);
			}
		}
	}

	/**
	 * Start stores tappTapID as the setup key; if the service is already running it is unbound and
	 * rebound after 3000 ms so it picks up the new key, otherwise it is bound directly. Stop
	 * unbinds when bound, or reports STOPPED at once when not bound.
	 */
	public void startBleServer(boolean start, String tappTapID, final com.Renrivo.android.chayns.calls.data.Callback<Integer> callback) {
		Intent serverService = new Intent(SlitteActivity.this, AutostartBleServerService.class);
		if(start) {
			SlitteApp.getSetupKey();
			SlitteApp.setSetupKey(tappTapID);
			if (isMyServiceRunning(AutostartBleServerService.class)) {
				bleServerService = null;
				mBounded = false;
				unbindService(mBleServiceConnection);
				// bind the service again after a delay so it picks up the new setup key
				Handler localhandler = new Handler();
				localhandler.postDelayed(new Runnable() {
					@Override
					public void run()
					{
						bindService(serverService, mBleServiceConnection, Context.BIND_AUTO_CREATE);
					}
				}, 3000);
			} else {
				if(!mBounded) {
					bindService(serverService, mBleServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		} else {
			if(mBounded) {
				bleServerService = null;
				mBounded = false;
				unbindService(mBleServiceConnection);
			} else {
				if (callback != null) {
					callback.callback(Ble.BleStatus.STOPPED.getValue());
				}
			}
		}
		scanBleCallback = callback;
	}

	/**
	 * Forwards only while BleServerService is bound and referenced; otherwise the callback is
	 * never invoked.
	 */
	public void bleWifiScan(String tappTapID, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.startWifiScan(tappTapID, callback);
		}
	}

	/**
	 * Same binding precondition as bleWifiScan; all Wi-Fi credentials are passed through
	 * unchanged.
	 */
	public void bleConnectWifi(String tappTapID, String ssid, int keyManagement, String wifiPassword, String eapIdentity, String eapPassword, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.bleConnectWifi(tappTapID, ssid, keyManagement, wifiPassword, eapIdentity, eapPassword, callback);
		}
	}

	/**
	 * Matches the fully qualified class name against every running service the system reports;
	 * returns false when no ActivityManager is available.
	 */
	public boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager)SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null) {
			Iterator<ActivityManager.RunningServiceInfo> iterator = manager.getRunningServices(Integer.MAX_VALUE).iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningServiceInfo service = iterator.next();
				if (serviceClass.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
			return false;
		}
		else
			return false;
	}


	//region ACTIVITYSTATE MANAGEMENT
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		Logger.enter();
		Logger.e("OnSaveInstanceState");
		// Stored as an ordinal, so reordering Globals.eUserModes changes what previously saved
		// states mean.
		savedInstanceState.putInt(BUNDLE_INSTANCE_STATE_USERMODE, m_userMode.ordinal());

		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only delegates; the user-mode value saved above is not read back here.
		super.onRestoreInstanceState(savedInstanceState);
	}
	//endregion
}
