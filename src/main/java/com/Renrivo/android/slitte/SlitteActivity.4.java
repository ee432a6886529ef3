package com.Renrivo.android.slitte;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import hotchemi.android.rate.AppRate;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SlitteActivity extends BaseFragmentActivity implements
		IClientVersionChecker, BaseNavigationManager.OnPageChanged,
		OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
		NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
	private LayoutInflater inflater;
    private ArrayList<TabGroup> alAllTabs;
	private List<NLevelItem> tabItems;
	private ActionBarDrawerToggle m_DrawerToggle;
	private Handler m_handler = null;
	public ActionBarManager m_actionBarManager;
	private boolean m_activityPaused;
	public ListView tabsListView;
	private ArrayList<Integer> lastTapps;
	private int firstTappId;
	private View vChaynsSite;
	private ChaynsLocationWebView webviewChaynsSite;

	private int m_takeASelfieEventFired = 0;
	private int defaultGroupId;
	private NLevelAdapter nListViewAdapter = null;

	public void loadTabs() {
		alAllTabs = TabManager.getINSTANCE().getTabGroups();
		tabItems = new ArrayList<NLevelItem>();
		nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this,
				alAllTabs, tabsListView, tabItems, inflater);
		if (TabManager
				.getINSTANCE()
				.findFirstTappInGroup(
						SlitteApp
								.getAppContext()
								.getResources()
								.getInteger(
										R.integer.general_group_tappid)) != null) {
			firstTappId = TabManager
					.getINSTANCE()
					.findFirstTappInGroup(
							SlitteApp
									.getAppContext()
									.getResources()
									.getInteger(
											R.integer.general_group_tappid))
					.getTappID();
			TabManager.getINSTANCE().getTapp(firstTappId);
		}
		defaultGroupId = SlitteApp.getAppContext().getResources()
				.getInteger(R.integer.general_group_tappid);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean intercept = super.dispatchTouchEvent(ev);
        return intercept;
    }

    @Override
    public void onPageChanged(Fragment _current, Fragment _last, int currentTappId,
                              int lastTappId) {

        Logger.enter();

        SlitteApp.setCurrentTappId(currentTappId);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onBackgroundImageUpdate(new OnBackgroundImageUpdate(
                        false));
            }
        });

        hideProgressBar();

        // reset screen rotation mode
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
            setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }

        boolean showTitleImage = true;
        int tappMode = SettingsManager.getINSTANCE()
                .getLayoutMode();
        if (tappMode != 0) {
            showTitleImage = false;
        }

        if (showTitleImage && _current instanceof BaseFragment) {
            Tab currentTapp = _current.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if (currentTapp != null) {
                if (currentTapp.isHideTitleImage()) {
                    showTitleImage = false;
                }
            }
        }

        if (showTitleImage) {
            Tab tmpTapp = _current.getArguments().getParcelable("TAB_ARGS_PARCEL");
            if (tmpTapp != null) {
                LayoutOptions LO = tmpTapp.getLayoutOptions();
                if (LO.getViewMode() == LayoutOptions.ViewModes.NORMAL)
                    showTitleImage = false;

            }
        }

        toggleTitleImage(showTitleImage);
        m_actionBarManager.showActionBar();

		recalculateFABMargin();

        boolean tappChanged = currentTappId != lastTappId;

		if (_last instanceof NewURLFragment && ((NewURLFragment)_last).getWebView() != null) {

			if (tappChanged)
			{
				((NewURLFragment) _last).getWebView().getChaynsCalls().tappVisibilityChanged();
			}

			if( ((NewURLFragment) _last).getWebView().getChaynsCalls().isGPSScanning()) {
                ((NewURLFragment) _last).getWebView().getChaynsCalls().stopLiveGeoLocation();
                ((NewURLFragment) _last).getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.GEO_LOCATION);
			}

            ((NewURLFragment) _last).getWebView().getChaynsCalls().removeCallback(ChaynsWebViewCallback.BLUETOOTH);
			((NewURLFragment) _last).getWebView().getChaynsCalls().enableBluetoothScan(false);
			((NewURLFragment) _last).getWebView().setBluetoothCallbackFunction(null);

			if (((NewURLFragment) _last).getWebView().isNFCEnabled()) {

				EventBus.getInstance().post(new OnNFCEvent(false));
			}

		}

		try {
			Class clazz = _current.getClass().getSuperclass().getSuperclass();
			if (clazz.getName().equalsIgnoreCase(
					BaseListFragment.class.getName())) {
				((BaseListFragment) _current).onVisible();

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			Class clazz = _current.getClass().getSuperclass();
			if (clazz.getName().equalsIgnoreCase(BaseListFragment.class.getName())) {
				((BaseListFragment) _current).onVisible();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		if (BluetoothManager.getInstance().isActive()) {
			BluetoothManager.getInstance().stopScan();
		}
		if (_current instanceof NewURLFragment) {
			((NewURLFragment)_current).onVisible();
			if (((NewURLFragment)_current).getWebView() != null && tappChanged) {
				((NewURLFragment)_current).getWebView().reload();
				((NewURLFragment)_current).getWebView().onResume();
				((NewURLFragment)_current).getWebView().resumeTimers();
				((NewURLFragment)_current).getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");

			}
		}
		if (_current instanceof RSSTapp) {
			((RSSTapp) _current).initFragment();
		}
		if (_current instanceof PhotosTapp) {
			((PhotosTapp) _current).initFragment();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		m_DrawerToggle.syncState();
	}

	private void scheduleUpdate() {
		Logger.enter();
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Preferences.getPreference(SlitteApp.getAppContext(),
						"first_start", true)) {
					startService(SlitteDataService.DataIntentFactory
							.createDataRequestIntent(Globals.eDataTypes.All));
					Preferences
							.setPreference(SlitteApp.getAppContext(),
									"first_start", false);
				}
			}
		}, 2000);
		if (SlitteApp.isProductDevice()) {
			if (SlitteApp.isEmulator()) {
				m_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoginManager
								.getInstance()
								.openTobitSession(null, null,
										"tester@qa.example", "PASSWORD_PLACEHOLDER");
					}
				}, 1000);

				Process process = null;
				try {
					process = Runtime.getRuntime().exec("su");
					if (process != null) {
						process.destroy();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			m_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (m_takeASelfieEventFired < 2) {
						m_takeASelfieEventFired = 3;
						SlitteActivity.this.takeScreenshots();
					}
				}
			}, 30000);
		}
	}

	@Override
	public void onAttachedToWindow() {
		Logger.enter();


		super.onAttachedToWindow();
		scheduleUpdate();

	}

	@Override
	public void onResume() {
		Logger.enter();
		super.onResume();
		SlitteApp
				.getAppContext()
				.startService(
						SlitteDataService.DataIntentFactory
								.createDataRequestIntent(Globals.eDataTypes.Tabs));
		loadTabs();
		if (webviewChaynsSite != null) {
			webviewChaynsSite.onResume();
		}
		int status = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS)
			SlitteApp.getGoogleApiClient().connect();

		if(PermissionManager.PERMISSIONS.LOCATION.hasPermission()) {
			GPSManager.getINSTANCE().saveLastKnwownLocation();
		}
		try {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(6515);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		try {
			EventBus.getInstance().register(this);
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		EventBus.getNotificationInstance().register(this);

		if (!SlitteApp.isActivityInForground()) {
		}
		SlitteApp.setIsActivityInForground(true);
		m_activityPaused = false;

		if (SlitteApp.showRateDialog()) {
			SlitteApp.setShowRateDialog(false);

			if (SlitteApp.isInstalledFromPlayStore()) {

				AppRate.with(this)
										.setInstallDays(0)
										.setLaunchTimes(3)
								.setTitle(
										getString(
												R.string.STR_RATE_DIALOG_TITLE,
												getString(R.string.location_name)))
										.setMessage(
												R.string.STR_RATE_DIALOG_CONTENT)
										.setDialogStyle(Build.VERSION.SDK_INT > 19 ? R.style.RateDialogStyle : 0)
										.monitor();
								AppRate.showRateDialogIfMeetsConditions(this);
			}
		}
		checkAudioButtonState();

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				if (SlitteApp.isInUACGroup(1))
				{
					WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}

		HockeyAppManager.checkForCrashes(this);

		int tappId = -1;
		if (getIntent() != null && getIntent().hasExtra("PREF_LAST_SELECTED_TAPP")) {
			tappId = getIntent().getIntExtra("PREF_LAST_SELECTED_TAPP", 0);

			getIntent().removeExtra("PREF_LAST_SELECTED_TAPP");
			onSelectTabEvent(new OnSelectTapEvent(tappId, null,
					OnSelectTapEvent.TapEventType.TAPPID, false));
		} else if (lastTapps != null && lastTapps.size() >= 2) {
			m_actionBarManager.onResume();

			Integer curTappId = TabManager.getINSTANCE().getCurrentTappId();
            Tab tapp = TabManager.getINSTANCE().getTapp(curTappId.intValue());

            if (tapp != null && !tapp.isChaynsIdTapp() && !tapp.isSubTapp()
                    && tapp.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                onSelectTabEvent(new OnSelectTapEvent(curTappId.intValue(),
                                                             null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
            }

		} else {
			onSelectTabEvent(new OnSelectTapEvent(firstTappId, null,
					OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
		}

		if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
			if (getIntent().hasExtra("id") && getIntent().hasExtra("type")) {
				String tmp = getIntent().getStringExtra("type");
				if (tmp != null && tmp.contains("rss-")) {
					final String tmpTapp = tmp.replace("rss-", "");

					m_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							EventBus.getInstance().post(new OnSelectTapEvent(tmpTapp, null, OnSelectTapEvent.TapEventType.NAME));
						}
					}, 200);

					setIntent(null);
				}
			} else if (getIntent().hasExtra("tappId")) {
				String tmpTappId = getIntent().getStringExtra("tappId");
				int tappID = -1;
				try {
					tappID = Integer.parseInt(tmpTappId);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (tappID >= 0 && tappID != tappId) {
					final int fTappId = tappID;
					m_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (vChaynsSite == null) {
								EventBus.getInstance().post(
										new OnSelectTapEvent(fTappId, null,
												OnSelectTapEvent.TapEventType.TAPPID, false));
							}
						}
					}, 200);
				}
				setIntent(null);
			} else if (getIntent().hasExtra("type")) {
				String type = getIntent().getStringExtra("type");
				if (type != null && type.equalsIgnoreCase("ShowTapp")) {
					String temp = getIntent().getStringExtra("tappname");
					int tappID = -1;
					try {
						tappID = Integer.parseInt(temp);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					if (temp != null && tappID != tappId) {
						final String tmptapp = temp;
						final int fTappID = tappID;
						if (tappID > 0) {
							m_handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									EventBus.getInstance().post(new OnSelectTapEvent(fTappID, null,
											OnSelectTapEvent.TapEventType.TAPPID, false));
								}
							}, 200);
						} else {
							m_handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									EventBus.getInstance().post(
											new OnSelectTapEvent(tmptapp, null));
								}
							}, 200);
						}
						setIntent(null);
					}
				}
			}
		} else if (getIntent() != null && getIntent().getAction() != null
			&& ((NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent()
				.getAction())
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent()
						.getAction()) || NfcAdapter.ACTION_NDEF_DISCOVERED
				.equals(getIntent().getAction())))) {

			m_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					SlitteActivity.this.onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(getIntent()));
				}
			}, 200);

		} else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")) {

			int tmpActionID = getIntent().getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0);
			if (tmpActionID > 0) {
				String tmpActionText = getIntent().getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM");
				onSelectTabEvent(new OnSelectTapEvent(tmpActionText, null));
				setIntent(null);
			}
		} else if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("INTENT_ACTION_CHAYNS_PROTOCOL")) {
			Uri data = getIntent().getData();

			if (data != null) {
				final String host = data.getAuthority();

				if (host != null) {
					if (host.equalsIgnoreCase("selectTapp")) {
						String query = null;
						if (data.getQueryParameter("query") != null) {
							query = data.getQueryParameter("query");
						}

						if (data.getQueryParameter("InternalName") != null) {
							final String tapp = data.getQueryParameter("InternalName");
							onSelectTabEvent(new OnSelectTapEvent(tapp, query, OnSelectTapEvent.TapEventType.NAME));
							setIntent(null);
						} else if (data.getQueryParameter("ShowName") != null) {
							final String tapp = data.getQueryParameter("ShowName");
							onSelectTabEvent(new OnSelectTapEvent(tapp, query, OnSelectTapEvent.TapEventType.TEXT));
							setIntent(null);
						} else if (data.getQueryParameter("TappID") != null) {
							String tmpTappId = data.getQueryParameter("TappID");
							int tappID = -1;
							try {
								tappID = Integer.parseInt(tmpTappId);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							if (tappID > 0) {
								onSelectTabEvent(new OnSelectTapEvent(tappID, query, OnSelectTapEvent.TapEventType.TAPPID, false));
								setIntent(null);
							}
						} else if (data.getQueryParameter("Position") != null) {
							final String tapp = data.getQueryParameter("Position");
							onSelectTabEvent(new OnSelectTapEvent(tapp, query, OnSelectTapEvent.TapEventType.POSITION));
							setIntent(null);
						}
					} else if (host.equalsIgnoreCase("selectLocation")) {
						String queryParam = null;
						if (data.getQueryParameter("query") != null)
							queryParam = data.getQueryParameter("query");

						String tappArg = null;
						if (data.getQueryParameter("tapp") != null) {
							tappArg = data.getQueryParameter("tapp");
						}
						if (data.getQueryParameter("siteId") != null) {
							String siteId = data.getQueryParameter("siteId");
							if (siteId != null) {
								MyChaynsPushData tablet = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);

								String url = "https://chayns.net/" + siteId;
								if (tappArg != null) {
									url += "/tapp/index/" + tappArg;
								}
								String color = null;
								int colorMode = 0;
								if (tablet != null) {
									color = tablet.getColor();
									colorMode = tablet.getColorMode();
								}

								if (color != null && !color.contains("#"))
									color = "#" + color;

								Set<String> queryParamNames = data.getQueryParameterNames();
								String addParams = null;
								for (String key : queryParamNames) {
									if (key.equalsIgnoreCase("siteId") ||
											key.equalsIgnoreCase("tapp")) {
										continue;
									} else {
										String tmp = data.getQueryParameter(key);
										if (tmp != null) {
											if (addParams == null) {
												addParams = "?" + key + "=" + data.getQueryParameter(key);
											} else {
												addParams += "&" + key + "=" + data.getQueryParameter(key);
											}
										}
									}
								}

								final Bundle args = new Bundle();
								args.putString("INTENT_EXTRA_URL_EXTERN", url);
								args.putString("INTENT_EXTRA_TITLE", null);
								args.putString("INTENT_MAIN_COLOR", color);
								args.putString("INTENT_COLOR_MODE", String.valueOf(colorMode));
								args.putString("INTENT_SITEID", siteId);
								args.putBoolean("INTENT_NOPUSHNOTIFICATION", true);
								args.putBoolean("INTENT_LOGIN", true);
								args.putString("TAPP_ID_URL", null);
								args.putString("TAPP_ADDITIONAL_PARAM", addParams);

								m_handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										SlitteActivity.getInstance().createChaynsSiteView(args);
									}
								}, 200);
							}
							setIntent(null);
						}
					} else if (host.equalsIgnoreCase("login")) {

						if (data.getQueryParameter("accessToken") != null) {

							String token = data.getQueryParameter("accessToken");
							LoginManager.getInstance().openTobitSession(LoginTypes.None, token);
							getIntent().replaceExtras(new Bundle());
							getIntent().setAction("");
							getIntent().setData(null);
							getIntent().setFlags(0);
						}
					}
				}
			}

		}
		enableNFC();
	}

}
