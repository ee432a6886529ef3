/*
 * Serves as the main screen that ties the action bar, page navigation and the current Tapp
 * fragment together, and reacts to their events. Scroll events flow from onTappScroll through the
 * action bar manager into resizeAppIcon, which animates the header icon with the inner Property
 * classes; topReached is the state that keeps those animations from repeating. Fragment and web
 * view queries are answered by looking at the current fragment, or the visible site web view where
 * one exists. It also decides whether a place check-in may be offered, runs the client version
 * check in the background and reports back through callbackClientVersionCheckResult, and switches
 * NFC foreground dispatch on and off.
 */
package com.Renrivo.android.slitte;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class SlitteActivity extends BaseFragmentActivity implements
		IClientVersionChecker, BaseNavigationManager.OnPageChanged,
			OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
	/**
	 * Public so other classes can reach the action bar state directly; onTappScroll reads and
	 * overwrites its actionBarBig flag.
	 */
	public ActionBarManager m_actionBarManager;

	// Members for Resizing ActionBar
	private ImageView appIcon;
	/**
	 * Target top margin of the last grow animation, read from resources each time the icon grows.
	 */
	private int appIconMargin;
	/**
	 * Target bottom margin of the last grow animation, also refreshed from resources on every
	 * grow.
	 */
	private int appIconBottomMargin;
	/**
	 * True while the icon is in its small state; resizeAppIcon only shrinks when this is false and
	 * only grows when it is true, so repeated scroll events in the same direction start no new
	 * animation.
	 */
	private boolean topReached = false;


	/**
	 * Compared against a fixed id in setAppIconSize and resizeAppIcon; a match turns off all icon
	 * resizing.
	 */
	private int locationID;

	/**
	 * Shared navigation singleton used to find the fragment currently on screen.
	 */
	private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
	/**
	 * Starts in user mode and is what getUserMode reports.
	 */
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;
	/**
	 * Set to true whenever the location reason dialog for the check-in is opened.
	 */
	private boolean m_permissionLocationDialogShowing;
	private boolean withTitleImage;

	/**
	 * Returned as the snackbar host and padded by recalculateFABMargin.
	 */
	private View vSnackbarContainer;
	/**
	 * Its visibility decides whether getFileUploadServer asks webviewChaynsSite or the current
	 * fragment's web view.
	 */
	private View vChaynsSite;
	private ChaynsLocationWebView webviewChaynsSite;

	/**
	 * Animates the icon's padding. Every Property here ignores the target passed in and always
	 * acts on appIcon.
	 */
	class PaddingProperty extends Property<View, Integer> {

		public PaddingProperty() {
			super(Integer.class, "iconPadding");
		}

		@Override
		public Integer get(View view) {
			// Only the bottom padding is read as the start value, which is enough because set
			// always writes the same value to all four sides.
			return appIcon.getPaddingBottom();
		}

		@Override
		public void set(View view, Integer s) {
			appIcon.setPadding(s, s, s, s);
			appIcon.requestLayout();
		}
	}

	/**
	 * Animates the icon height through the shared appIconParams layout params.
	 */
	class HeightProperty extends Property<View, Integer> {

		public HeightProperty() {
			super(Integer.class, "iconHeight");
		}

		@Override
		public Integer get(View view) {
			appIcon.requestLayout();
			// get refreshes appIconParams before returning, and ObjectAnimator calls get for the
			// start value when only an end value is given, so set writes into the current params
			// object.
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.height;
		}

		@Override
		public void set(View view, Integer s) {
			appIconParams.height = s;
			appIcon.requestLayout();
		}
	}

	/**
	 * Animates the icon width through the same appIconParams object as the height.
	 */
	class WidthProperty extends Property<View, Integer> {

		public WidthProperty() {
			super(Integer.class, "iconWidth");
		}

		@Override
		public Integer get(View view) {
			appIcon.requestLayout();
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.width;
		}

		@Override
		public void set(View view, Integer s) {
			appIconParams.width = s;
			appIcon.requestLayout();
		}
	}

	/**
	 * Animates the icon's bottom margin through appIconParams.
	 */
	class BottomMarginProperty extends Property<View, Integer> {

		public BottomMarginProperty() {
			super(Integer.class, "bottomMargin");
		}

		@Override
		public Integer get(View view) {
			appIcon.requestLayout();
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.bottomMargin;
		}

		@Override
		public void set(View view, Integer s) {
			appIconParams.bottomMargin = s;
			appIcon.requestLayout();
		}
	}

	/**
	 * Animates the icon's top margin through appIconParams.
	 */
	class TopMarginProperty extends Property<View, Integer> {

		public TopMarginProperty() {
			super(Integer.class, "topMargin");
		}

		@Override
		public Integer get(View view) {
			appIcon.requestLayout();
			appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
			return appIconParams.topMargin;
		}

		@Override
		public void set(View view, Integer s) {
			appIconParams.topMargin = s;
			appIcon.requestLayout();
		}
	}

	/**
	 * Answers true only if the user is logged in, has not seen the check-in since today's 6
	 * o'clock mark, and the last known location lies within the maximum check-in distance of the
	 * place. A null callback makes the method do nothing at all.
	 */
	private void checkPlacesCheckinVisibilty(final IValueCallback<Boolean> callback) {
		if (callback != null) {
			// Without a connected API client the check ends with false right away.
			if (!SlitteApp.isGoogleApiClientConnected()) {
				callback.callback(false);
			} else {
				// ## Check if we have successfully logged in
				if (!TextUtils.isEmpty(LoginManager.getInstance().getFBAccessToken())) {

					// Get timestamp from settings when the user has last
					// seen the check-in (today between 6:00 and 5:59)
					long lTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(),
							"PREFERENCES_LAST_CHECKIN_TIMESTAMP", 0L);
					// Example: last seen yesterday at 20:00 and now is 10:00, so the stamp is
					// before today's 6 o'clock mark and the check goes on. Last seen today at
					// 07:00 means it is not before the mark and the result is false.
					Time tStamp = new Time();
					tStamp.set(lTimeStamp);
					Time tNow = new Time();
					tNow.set(System.currentTimeMillis());
					tNow.hour = 6;
					tNow.normalize(true);
					if (tStamp.before(tNow)) {
						// A maximum distance of zero or less turns check-ins off, so no location
						// is needed.
						if (SettingsManager.getINSTANCE().getMaxCheckInDistance() <= 0) {
							callback.callback(false);
							return;
						}
						// The place's coordinates from the settings; the distance to the device is
						// measured against this point.
						Location placeLocation = new Location(
								"passive");
						placeLocation.setLatitude(SettingsManager.getINSTANCE().getLatitude());
						placeLocation.setLongitude(SettingsManager.getINSTANCE().getLongitude());
						// On API 23 and later, a missing location permission is first explained in
						// a dialog instead of reading the location.
						if (Build.VERSION.SDK_INT >= 23 && !PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
							// The dialog is only shown while this preference is still true; the -1
							// answer below sets it to false, so the dialog never shows again.
							if (Preferences.getPreference(SlitteApp.getAppContext(),
									"PREF_PERMISSION_LOCATION_CHECKIN_DIALOG",
									true)) {
								m_permissionLocationDialogShowing = true;
								DialogManager
										.showPermissionReasonDialog(
												SlitteActivity.this,
												R.string.STR_PERMISSION_DIALOG_LOCATION_CHECKIN,
												new IValueCallback<Integer>() {


													@Override
													public void callback(
															Integer Value) {
														switch (Value) {

															// A reply of 1 asks for the permission; once it is
															// granted, the same distance test as in the branch
															// below runs inside the permission callback.
															case 1:
																// ## Request
																// LOCATION
																// Permission
																PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION,
																		new IValueCallback<Boolean>() {
																			@Override
																			public void callback(Boolean Value) {
																				if (Value) {
																					Location currentLocation = GPSManager.getINSTANCE().getLastKnownLocation();
																					if (currentLocation == null) {
																						Logger.i("Keine Location verf\u00fcgbar");
																						callback.callback(false);
																					} else {
																						double distance = currentLocation.distanceTo(placeLocation);
																						if (distance <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
																							callback.callback(true);
																						}
																					}
																				}
																				else {
																					callback.callback(false);
																				}
																			}
																		});
																break;
															// A reply of -1 stores that the dialog must not
															// appear again; other replies change nothing.
															case -1:
																Preferences
																		.setPreference(
																				SlitteApp
																						.getAppContext(),
																				"PREF_PERMISSION_LOCATION_CHECKIN_DIALOG",
																				false);
																break;
															default:
																break;
														}
													}
												});

							}

						} else {
							Location currentLocation = GPSManager.getINSTANCE().getLastKnownLocation();
							if (currentLocation == null) {
								Logger.i("Keine Location verf\u00fcgbar");
								callback.callback(false);
								return;
							} else {
								// Example: a maximum of 100 m and a distance of 80 m gives true.
								// At 150 m no return happens here, so control falls through to the
								// false at the end.
								double distance = currentLocation.distanceTo(placeLocation);
								if (distance <= SettingsManager.getINSTANCE().getMaxCheckInDistance()) {
									callback.callback(true);
									return;
								}
							}
						}


					}
				}
				// Every path that does not return earlier reaches this false, including the one
				// that only opens the permission dialog.
				callback.callback(false);
			}
		}
	}

	/**
	 * The check runs on a background task and only when a network connection exists. The checker
	 * gets this activity as its listener, so its result comes back through
	 * callbackClientVersionCheckResult; when offline, no result arrives at all.
	 */
	private void versionCheck() {
		Logger.enter();
		TaskExecutor.executeAsynchronous(new Runnable() {

			@Override
			public void run() {

				if (StaticMethods.hasNetworkConnection(SlitteApp
						.getAppContext())) {

					ClientVersionChecker clientVersionChecker
							= new ClientVersionChecker(
							SlitteActivity.this);
					clientVersionChecker
							.checkVersion(SlitteApp.getAppContext());
				}
			}
		});
	}

	/**
	 * Sets the icon size at once, with no animation and no change to topReached. Small means a
	 * square of the normal header height with only a left margin and no padding; big uses the
	 * icon's own size, top and bottom margins, and padding.
	 */
	public void setAppIconSize(boolean bigSize) {
		if (appIcon != null && locationID != 378) {
			clipOnParents(appIcon, false);
			RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(
					SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal),
					SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal));
			if (!bigSize) {
				parameters.setMargins(SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_left_margin), 0, 0, 0);
				appIcon.setLayoutParams(parameters);
				appIcon.setPadding(0, 0, 0, 0);

			} else {
				parameters.setMargins(0, SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_top_margin_minus), 0,
						SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin));
				parameters.width = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
				parameters.height = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_width_height);
				appIcon.setLayoutParams(parameters);
				int padding = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
				appIcon.setPadding(padding, padding, padding, padding);
				appIcon.requestLayout();
			}

		}


	}

	/**
	 * Animates the resize of the application icon
	 */
	public void resizeAppIcon(boolean bigSize) {
		// Icons are only animated above API 17, when a title image is shown or the user is logged
		// in, and while the icon exists.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && (TabManager
				.getINSTANCE().withTitleImage || LoginManager
				.getInstance().isLoggedIn()) && appIcon != null && locationID != 378) {

			if (bigSize) {
				if (topReached) {
					appIconMargin = SlitteApp.getAppContext().getResources()
							.getDimensionPixelSize(R.dimen.app_icon_top_margin_minus);
					appIconBottomMargin = SlitteApp.getAppContext()
							.getResources().getDimensionPixelSize(R.dimen.app_icon_bottom_margin);
					int finalHeight = SlitteApp.getAppContext().getResources()
							.getDimensionPixelSize(R.dimen.app_icon_width_height);
					SlitteApp.getAppContext().getResources()
							.getDimensionPixelSize(R.dimen.app_icon_width_height);
					int iconPadding = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
					// Each holder gets only an end value, so the animator reads the start values
					// through the Property get methods when it starts.
					PropertyValuesHolder topMargin = PropertyValuesHolder.ofInt(
							new TopMarginProperty(), appIconMargin);

					PropertyValuesHolder bottomMargin = PropertyValuesHolder
							.ofInt(new BottomMarginProperty(),
									appIconBottomMargin);
					PropertyValuesHolder iconWidth = PropertyValuesHolder.ofInt(
							new WidthProperty(), finalHeight);

					PropertyValuesHolder iconHeight = PropertyValuesHolder
							.ofInt(new HeightProperty(), finalHeight);

					PropertyValuesHolder iconPaddingHolder = PropertyValuesHolder
							.ofInt(new PaddingProperty(), iconPadding);
					final ObjectAnimator animator = ObjectAnimator
							.ofPropertyValuesHolder(appIcon, topMargin,
									bottomMargin, iconWidth, iconHeight, iconPaddingHolder);


					// The handler belongs to the calling thread's looper, so the animation starts
					// on a later pass of that loop rather than in the middle of the scroll
					// callback.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							animator.setDuration(SlitteApp.getAppContext().getResources()
									.getInteger(R.integer.app_icon_resize_duration));
							animator.setInterpolator(new DecelerateInterpolator());
							animator.start();
						}
					});
					// Cleared once the grow is queued, so further "big" events do nothing until
					// the icon has been shrunk again.
					topReached = false;
				}

			} else {
				if (!topReached) {
					int finalHeight = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);

					int finalHeight2 = SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
					// Shrinking removes all padding and margins and sizes the icon to the normal
					// header height on both sides.
					int iconPadding = 0;

					PropertyValuesHolder topMargin = PropertyValuesHolder.ofInt(
							new TopMarginProperty(), 0);

					PropertyValuesHolder bottomMargin = PropertyValuesHolder
							.ofInt(new BottomMarginProperty(), 0);
					PropertyValuesHolder iconWidth = PropertyValuesHolder.ofInt(
							new WidthProperty(), finalHeight);

					PropertyValuesHolder iconHeight = PropertyValuesHolder
							.ofInt(new HeightProperty(), finalHeight2);

					PropertyValuesHolder iconPaddingHolder = PropertyValuesHolder
							.ofInt(new PaddingProperty(), iconPadding);
					final ObjectAnimator animator = ObjectAnimator
							.ofPropertyValuesHolder(appIcon, topMargin,
									bottomMargin, iconWidth, iconHeight, iconPaddingHolder);

					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							animator.setDuration(SlitteApp.getAppContext().getResources()
									.getInteger(R.integer.app_icon_resize_duration));
							animator.setInterpolator(new DecelerateInterpolator());
							animator.start();
						}
					});
					// Marks the small state, which allows the next grow.
					topReached = true;
				}
			}
		}
	}

	/**
	 * The action bar manager updates its own state first, and its actionBarBig flag then decides
	 * the icon size.
	 */
	@Override
	public void onTappScroll(int scrollDelta, int currentScrollPosition) {
		m_actionBarManager.onTappScroll(scrollDelta, currentScrollPosition);
		// At the very top (delta 0, position 0) the bar is forced to big, so the icon grows back
		// even if the manager left the flag false.
		if (scrollDelta == 0 && currentScrollPosition == 0) {
			m_actionBarManager.actionBarBig = true;
		}
		resizeAppIcon(m_actionBarManager.actionBarBig);

	}

	/**
	 * Toggles the TitleImage inside the Header
	 */
	public void toggleTitleImage(final boolean show) {
		// The flag is set on the calling thread before the UI work runs, so a resizeAppIcon call
		// made meanwhile already sees the new value.
		TabManager.getINSTANCE().withTitleImage = show;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Trigger the Manager
				boolean toggled = m_actionBarManager.hideTitleImage(!show);
				// If the height really changed, tell the Fragment to recalculate
				// it's dimensions
				if (toggled) {
					Fragment fragment = m_navigationManager.getCurrentFragment();
					if (fragment instanceof NewURLFragment) {
						((NewURLFragment) fragment).recalculateView();
					} else if (fragment instanceof BaseListFragment) {
						((BaseListFragment) fragment).recalculateView();
					}

				}

			}
		});
	}

	/**
	 * Runs the same fragment recalculation as toggleTitleImage, but unconditionally and without
	 * touching the title image.
	 */
	public void recalculateViews() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Fragment fragment = m_navigationManager.getCurrentFragment();
				if (fragment instanceof NewURLFragment) {
					((NewURLFragment) fragment).recalculateView();
				} else if (fragment instanceof BaseListFragment) {
					((BaseListFragment) fragment).recalculateView();
				}
			}
		});
	}

	@Override
	public float getScrollY() {
		return m_actionBarManager.getScrollY();
	}

	@Override
	public void showActionBar() {
		m_actionBarManager.showActionBar();
	}

	/**
	 * Image upload options come only from a NewURLFragment that has a web view; otherwise the
	 * result is null.
	 */
	@Override
	public UploadImageCall.Options getImageOptions() {

		Fragment f = m_navigationManager.getCurrentFragment();
		if (f != null && f instanceof NewURLFragment) {
			if (((NewURLFragment) f).getWebView() != null) {
				return ((NewURLFragment) f).getWebView().getChaynsCalls().getImageOptions();
			}
		}
		return null;

	}

	/**
	 * A visible site web view takes precedence over the current fragment's web view. Null means
	 * neither could supply a server URL.
	 */
	@Override
	public String getFileUploadServer() {
		if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.getVisibility() == View.VISIBLE) {
			return webviewChaynsSite.getChaynsCalls().getFileUploadServerUrl();
		} else {
			Fragment f = m_navigationManager.getCurrentFragment();
			if (f != null && f instanceof NewURLFragment) {
				if (((NewURLFragment) f).getWebView() != null) {
					return ((NewURLFragment) f).getWebView().getChaynsCalls().getFileUploadServerUrl();
				}
			}
		}
		return null;


	}

	@Override
	public View getSnackbarContainer() {
		return vSnackbarContainer;
	}

	@Override
	public Globals.eUserModes getUserMode() {
		return m_userMode;
	}

	/**
	 * Admin turns admin mode on and User switches back to user mode; other modes are ignored.
	 */
	@Override
	public void toggleMode(Globals.eUserModes mode) {
		switch (mode) {

			case Admin:
				toggleAdminMode(true);
				break;
			case User:
				toggleUserMode();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean isAdmin() {
		return SlitteApp.isInUACGroup(1);
	}

	/**
	 * Padding is reset to zero first, so fragments that are not a CallBridge, or that report a
	 * margin of zero or less, leave no bottom padding behind.
	 */
	@Override
	public void recalculateFABMargin() {
		if (vSnackbarContainer != null) {
			vSnackbarContainer.setPadding(0, 0, 0, 0);

			Fragment lastFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
			if (lastFragment != null && lastFragment instanceof IChaynsWebView.CallBridge) {
				int height = ((IChaynsWebView.CallBridge) lastFragment).getFABMargin();
				if (height > 0) {
					// Example: a FAB margin of 56 px and a shadow height of 4 px give a bottom
					// padding of 52 px.
					vSnackbarContainer.setPadding(0, 0, 0, (height - getResources().getDimensionPixelSize(R.dimen.ad_container_shadow_height)));
				}
			}
		}
	}

	/**
	 * Reloads the Tapp's Url
	 */
	public void reloadTapp() {
		// The URL is taken from the Tab stored as the web view's tag; without a tag nothing is
		// reloaded.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Fragment fragment = m_navigationManager.getCurrentFragment();
				if (fragment != null && fragment instanceof NewURLFragment) {
					Tab tab = (Tab) ((NewURLFragment) fragment).getWebView().getTag();
					if (tab != null) {
						((NewURLFragment) fragment).getWebView().loadUrl(
								tab.getUrl());
					}
				}
			}
		});
	}

	/**
	 * Lets the current Tapp's web view check whether it has to reload for the admin mode
	 */
	public void checkReloadAdminModeTapp() {
		// Only a NewURLFragment's web view is asked; other fragments are left alone.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Fragment fragment = m_navigationManager.getCurrentFragment();
				if (fragment instanceof NewURLFragment) {
					((NewURLFragment) fragment).getWebView().checkAdminReload();
				}
			}
		});
	}

	/**
	 * The result may come from the background version check, so both dialogs are posted to the UI
	 * thread. WARNING shows a plain message dialog with true as its last flag; STOP passes false
	 * and closes the activity when OK is tapped; OK does nothing.
	 */
	@Override
	public void callbackClientVersionCheckResult(
			ClientVersionChecker.eVersionCheckStati _eVersionCheckStatus, final String _strMessage) {
		Logger.enter();
		if (_eVersionCheckStatus == ClientVersionChecker.eVersionCheckStati.WARNING) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogManager.showOkDialog(SlitteActivity.this,
							_strMessage, null, true);

				}
			});
		} else if (_eVersionCheckStatus == ClientVersionChecker.eVersionCheckStati.STOP) {
			// Force the user to update the client
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogManager.showOkDialog(SlitteActivity.this,
							_strMessage, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									finish();
								}
							}, false);

				}
			});

		} else if (_eVersionCheckStatus == ClientVersionChecker.eVersionCheckStati.OK) {
		}
	}

	/**
	 * Enables listening for NFC Tags in foreground mode
	 */
	public void enableNFC() {
		Logger.enter();
		try {
			// Plain tag discoveries must carry the default category to match; tech discoveries are
			// limited to MifareUltralight by techList.
			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			ndef.addCategory(Intent.CATEGORY_DEFAULT);
			IntentFilter techDetected = new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED);
			IntentFilter[] nfcIntentFilter = new IntentFilter[]{ndef,
					techDetected};
			// SINGLE_TOP lets the running instance of this activity receive the tag intent instead
			// of a new instance being started.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass())
							.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			String[][] techList = new String[][]{
					new String[]{MifareUltralight.class.getName()}
			};
			// Devices without NFC return no adapter, and then nothing is registered.
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter != null) {
				nfcAdapter.enableForegroundDispatch(this,
						pendingIntent,
						nfcIntentFilter,
						techList);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Disables listening for NFC Tags in foreground mode
	 */
	public void disableNFC() {
		Logger.enter();
		// When the app mode keeps NFC always enabled, foreground dispatch is deliberately left
		// active.
		if (!SlitteApp.getAppModeSettings().isNFCAlwaysEnabled()) {
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if (nfcAdapter != null) {
				try {
					nfcAdapter.disableForegroundDispatch(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Same as the overload with a TAN, using 0 as TAN
	private boolean checkIntentAndInitNewCard(String _personID) {
		// Delegates with 0 as the TAN and returns that overload's result.
		return checkIntentAndInitNewCard(_personID, 0);
	}

}
