/*
 * Main screen that reacts to app-wide bus events such as logout, network changes, update notices,
 * ID-area updates and play/pause requests. It hands page work to the shared BaseNavigationManager,
 * builds the side-menu footer, and switches between user and admin mode by changing UAC group 1.
 * Bus handlers may run off the UI thread, so every view change is sent through runOnUiThread or
 * View.post. Shared state includes m_userMode, the two snackbar dismissal flags, the footer that
 * is built once, and the icon layout params that the two Property classes read and write.
 */
package com.Renrivo.android.slitte;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Property;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.List;

public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    /**
     * ProgressBar to show loading process.
     */
    private ProgressBar m_pbSlitteActivity = null;

    /**
     * Manages the action bar.
     */
    public ActionBarManager m_actionBarManager;

    /**
     * Stream play/pause button; onShowPlayPauseButton shows or hides it and saves that choice in
     * PREF_PLAYBACK_BUTTON_VISIBLE.
     */
    private ImageView m_miPlayStream;

    /**
     * Navigation manager that holds the current fragment.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * Set when the user taps OK on the no-internet snackbar; after that, later disconnects show
     * nothing for the life of this instance.
     */
    private boolean mNoInternetConnectionClosed;
    /**
     * Set after any tap on the update snackbar, so onUpdateAvailable stops prompting again.
     */
    private boolean mUpdateClosed;

    /**
     * pullToRefresh enables or disables it, and only for the secondary chayns-site webview.
     */
    private SwipeRefreshLayout mySwipeRefreshLayout;


    private ChaynsLocationWebView webviewChaynsSite;


    public ListView tabsListView;
    private View footer;

    private BottomNavigationView bottomNavigationView;
    /**
     * Cached list of the tabs shown in the bottom bar; logout sets it to null together with
     * clearing the menu.
     */
    private ArrayList<Tab> currentBottomTabs;

    private ImageView appIcon;
    /**
     * HeightProperty.get caches this and set writes into it, so get must run at least once before
     * set.
     */
    private ViewGroup.MarginLayoutParams appIconParams;

    private LayoutInflater inflater;

    /**
     * Starts as User and becomes Admin only when toggleAdminMode actually changed a group.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;


    /**
     * Tab to fall back to when the current tab can no longer be reached after logout.
     */
    private int firstTappId;


    /**
     * Parent view that both the network snackbar and the update snackbar attach to.
     */
    private View vSnackbarContainer;
    /**
     * pullToRefresh for the secondary webview does anything only while this view is shown.
     */
    private View vChaynsSite;


    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event) {
        // toggleUserMode is skipped when already in user mode, so group 1 and NFC are left as they
        // are in that case.
        if (m_userMode != Globals.eUserModes.User) {
            m_userMode = Globals.eUserModes.User;
            toggleUserMode();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                // The menu and the cached tab list are cleared together so they match when
                // setBottomNavigationItems runs.
                if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
                    bottomNavigationView.getMenu().clear();
                    currentBottomTabs = null;
                }
                setBottomNavigationItems();
            }
        });

        //In case of current tab is not accessible after logout.
        if (!TabManager.getINSTANCE().isTabAccessable(TabManager.getINSTANCE().getCurrentTappId())) {
            // This check runs on the calling thread right away and is not queued with the Runnable
            // above, so it can happen before the bottom bar is rebuilt.
            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        }
    }

    @Override
    public void showProgressBar() {
        // Posting to the bar's own queue lets callers on any thread show it; the view is still
        // changed on the UI thread.
        if (m_pbSlitteActivity != null) {
            m_pbSlitteActivity.post(
                    new Runnable() {
                        public void run() {
                            Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_in);

                            m_pbSlitteActivity.setVisibility(ProgressBar.VISIBLE);
                            m_pbSlitteActivity.setAnimation(anim);
                        }
                    }
            );
        }
    }

    @Override
    public void hideProgressBar() {
        if (m_pbSlitteActivity != null) {
            m_pbSlitteActivity.post(
                    new Runnable() {
                        public void run() {
                            // The fade-out is attached only if the bar was visible, but the bar
                            // always ends up GONE.
                            if (m_pbSlitteActivity.getVisibility() == ProgressBar.VISIBLE) {
                                Animation anim = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), android.R.anim.fade_out);

                                m_pbSlitteActivity.setAnimation(anim);
                            }
                            m_pbSlitteActivity.setVisibility(ProgressBar.GONE);
                        }
                    }
            );
        }
    }



    /**
     * Activates or deactivates admin mode.
     *
     * @param _on
     */
    private void toggleAdminMode(boolean _on) {
        // Changes every UAC group with ID 1 whose active state differs from _on. For example, with
        // _on true and the group inactive, the check passes and the group becomes active. Mode and
        // NFC change only if some group was changed.
        Logger.enter();

        boolean found = false;

        if (SlitteApp.getUACGroups() != null) {
            for (int j = 0; j < SlitteApp.getUACGroups().size(); j++) {
                if (((UACGroup) SlitteApp.getUACGroups().get(j)).getGroupID() == 1 && ((UACGroup) SlitteApp.getUACGroups().get(j)).isActive() != _on) {

                    found = true;

                    // Flipping a state that differed from _on always gives _on, so _on keeps its
                    // value after this step.
                    if (!((UACGroup) SlitteApp.getUACGroups().get(j)).isActive())
                        _on = true;
                    else
                        _on = false;

                    ((UACGroup) SlitteApp.getUACGroups().get(j)).setActive(_on);
                }
            }
        }

        if (found) {

            m_userMode = Globals.eUserModes.Admin;

            disableNFC();
        }
    }

    /**
     * Switches back to user mode and deactivates the admin group.
     */
    private void toggleUserMode() {
        // Unlike toggleAdminMode, this always deactivates every group with ID 1 and always
        // disables NFC, whether or not anything changed.
        Logger.enter();

        if (SlitteApp.getUACGroups() != null) {
            for (int j = 0; j < SlitteApp.getUACGroups().size(); j++) {
                if (((UACGroup) SlitteApp.getUACGroups().get(j)).getGroupID() == 1) {
                    ((UACGroup) SlitteApp.getUACGroups().get(j)).setActive(false);
                }
            }
        }

        m_userMode = Globals.eUserModes.User;

        disableNFC();
    }

    /**
     * OTTO Event for play/pause button.
     * @param _event
     */
    @Subscribe
    public void onShowPlayPauseButton(OnShowPlayPauseButton _event) {
        // The event is ignored unless the button exists and a stream URL is known, either from the
        // saved preference or from SettingsManager.
        if (m_miPlayStream != null && (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", null) != null || SettingsManager.getINSTANCE().getStreamURL() != null)) {
            if (_event.isShowing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);

                        m_miPlayStream.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);

                        m_miPlayStream.setVisibility(View.GONE);
                    }
                });

                // Hiding the button also stops any playing stream. The stop intent is sent from
                // the calling thread, not inside the UI Runnable.
                if (SlitteApp.isPlayStream()) {
                    Intent intent = new Intent(this, AudioStreamService.class);
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                    intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");

                    startService(intent);
                }
            }
        }
    }

    public void pullToRefresh(final boolean _on, ChaynsUIFactory.WebviewType webviewType) {
        // The main webview's refresh state belongs to the navigation manager; every other webview
        // type goes to the chayns-site view.
        if (webviewType == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) {
            m_navigationManager.pullToRefresh(_on);

        } else {
            if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown() && mySwipeRefreshLayout != null) {
                webviewChaynsSite.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the Runnable runs later and the field may have
                        // changed in the meantime.
                        if (webviewChaynsSite != null) {
                            mySwipeRefreshLayout.setEnabled(_on);
                            // With refresh on, overscroll is allowed only when the content
                            // scrolls; with refresh off, it is turned off completely.
                            webviewChaynsSite.setOverScrollMode(_on ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
                        }
                    }
                });
            }
        }
    }

    public void forceRerenderWebview() {
        // Has no effect unless the current fragment is a NewURLFragment.
        Fragment currentFragment = m_navigationManager.getCurrentFragment();
        if (currentFragment instanceof NewURLFragment) {
            ((NewURLFragment) currentFragment).forceRerenderWebview();
        }
    }

    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The event's data is not used; the action bar is refreshed with null on the UI
                // thread.
                m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
            }
        });
    }

    @Subscribe
    public void onNetworkChangeEvent(OnNetworkChangeEvent _event) {
        // On reconnect, any snackbar is hidden, including an update prompt. The update check then
        // runs again with a null event, which onUpdateAvailable never reads.
        if (_event.getResponse().isConnected()) {

            SnackbarManager.getINSTANCE().hideSnackbar();

            //Check again for an available update once connected.
            onUpdateAvailable(null);


        } else {
            // The offline snackbar appears on every disconnect until the user dismisses it once.
            if (!mNoInternetConnectionClosed) {
                SnackbarManager.Options options = new SnackbarManager.Options()
                        .setMessageId(R.string.STR_NO_INTERNET)
                        .setActionId(R.string.ok)
                        .setIcon("fa-warning");

                SnackbarManager.getINSTANCE().showSnackbar(
                        vSnackbarContainer,
                        options,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mNoInternetConnectionClosed = true;
                                SnackbarManager.getINSTANCE().hideSnackbar();
                            }
                        });
            }
        }
    }

    @Subscribe
    public void onUpdateAvailable(OnUpdateAvailableEvent event) {
        // Runs only if the prompt has not been dismissed, the app was not installed from the Play
        // Store, and the version info allows updates and lists store versions.
        if (!mUpdateClosed && !SlitteApp.isInstalledFromPlayStore() && SettingsManager.getINSTANCE().getVersionInfo() != null && SettingsManager.getINSTANCE().getVersionInfo().isShowUpdate() && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores() != null) {

            //Get the current version
            int currentVersion = StaticMethods.getVersionCode(SlitteApp.getAppContext());

            boolean showUpdate = false;
            int type = -1;

            // The Play version takes priority when it is non-zero. Amazon and cloud are checked
            // only when Play is 0, and cloud has no installer check. For example, with current 10,
            // play 0, amazon 0 and cloud 12, type becomes 2. With play 12 on an Amazon install,
            // every branch fails and no prompt is shown.
            if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() > 0 && currentVersion < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() && !SlitteApp.isInstalledFromAmazonStore()) {
                showUpdate = true;
                type = 0;

            } else if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() == 0 && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getAmazon() > 0 && currentVersion < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getAmazon() && SlitteApp.isInstalledFromAmazonStore()) {
                showUpdate = true;
                type = 1;

            } else if (SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getPlay() == 0 && SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getCloud() > 0 && currentVersion < SettingsManager.getINSTANCE().getVersionInfo().getAndroidStores().getCloud()) {
                showUpdate = true;
                type = 2;
            }

            if (showUpdate) {

                // A final copy is needed so the anonymous click listener can read the chosen type.
                final int fType = type;

                SnackbarManager.Options options = new SnackbarManager.Options()
                        .setMessageId(R.string.STR_UPDATE_AVAILABLE)
                        .setActionId(R.string.ok)
                        .setIcon("fa-warning");

                SnackbarManager.getINSTANCE().showSnackbar(
                        vSnackbarContainer,
                        options,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SnackbarManager.getINSTANCE().hideSnackbar();
                                // 0 opens the app's Play Store page, 1 opens the amzn-scheme store
                                // URI, and 2 downloads the APK once storage permission is granted.
                                switch (fType) {
                                    case 0:
                                        String pn = SlitteApp.getAppContext().getPackageName();
                                        Intent intent = new Intent(Intent.ACTION_VIEW, pn != null ? Uri.parse("https://play.google.com/store/apps/details?id=" + pn) : null);
                                        // The Play Store app package is forced only if it is
                                        // installed; otherwise any handler for the https URI may
                                        // open the link.
                                        if (isPackageExists(SlitteApp.getAppContext(), "com.android.vending")) {
                                            intent.setPackage("com.android.vending");
                                        }
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        String packageName = SlitteApp.getAppContext().getPackageName();
                                        Intent i = new Intent(Intent.ACTION_VIEW, packageName != null ? Uri.parse("amzn://apps/android?p=" + packageName) : null);
                                        startActivity(i);
                                        break;
                                    case 2:
                                        PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.STORAGE, new IValueCallback<Boolean>() {
                                            @Override
                                            public void callback(Boolean Value) {
                                                if (Value) {
                                                    APKDownloader downloader = new APKDownloader();
                                                    // The APK file name is built from the two site-id
                                                    // string resources, joined by a hyphen, with ".apk"
                                                    // added.
                                                    downloader.execute(   SlitteApp.getAppContext().getResources().getString(R.string.site_id1)
                                                            + "-"
                                                            + SlitteApp.getAppContext().getResources().getString(R.string.site_id2)
                                                            + ".apk");
                                                }
                                            }
                                        });
                                        break;
                                }

                                // Set after any tap, even if storage permission is later refused,
                                // so the prompt is not offered again.
                                mUpdateClosed = true;
                            }
                });
            }
        }
    }

    public void updateFooter() {
        // The footer is inflated and added to the list only once; later calls just refresh its
        // texts, listeners and visibility.
        if (footer == null) {
            LayoutInflater inflater = LayoutInflater.from(SlitteApp.getAppContext());
            footer = inflater.inflate(R.layout.left_menu_footer, null, false);
            footer.findViewById(R.id.rlLeftMenuItemContainer).setBackgroundColor(ColorManager.getINSTANCE().getMenuFooterBackground());

            IconTextView itvTappIcon = (IconTextView) footer.findViewById(R.id.itvTappIcon);

            itvTappIcon.setText(Iconify.IconValue.fa_cog.formattedName());

            itvTappIcon.setTextColor(ColorManager.getINSTANCE().getMenuInActiveIcon());

            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            tabsListView.addFooterView(footer);
        }


        View tempView = footer.findViewById(R.id.vSectionDivider);
        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) tempView.getLayoutParams();
        tempView.setLayoutParams(llp);

        TextView tvSettings = (TextView) footer.findViewById(R.id.tvSettings);
        tvSettings.setText(R.string.settings);
        tvSettings.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvSettings.setTypeface(FontManager.NORMAL);
        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));

                overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
            }
        });


        TextView tvLogin = (TextView) footer.findViewById(R.id.tvLogin);
        // The logout entry is shown only for a logged-in user, and tapping it calls logout(false).
        if (!LoginManager.getInstance().isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setText(R.string.slittepro_logout);
            tvLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginManager.getInstance().logout(false);
                }
            });
        }
        tvLogin.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());
        tvLogin.setTypeface(FontManager.NORMAL);

        // Tapping the container opens preferences with the same transition as the settings text.
        footer.findViewById(R.id.rlLeftMenuItemContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
            }
        });

        //rlFooterImprintContainer vLeftMenuDivider2
        footer.findViewById(R.id.vLeftMenuDivider2).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setVisibility(View.VISIBLE);
        footer.findViewById(R.id.rlFooterImprintContainer).setBackground(null);


        TextView tvImprint = (TextView) footer.findViewById(R.id.tvImprint);
        tvImprint.setTypeface(FontManager.NORMAL);


        // The imprint link is shown only when the imprint tapp ID is positive.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getImprintTappId() > 0) {

            tvImprint.setVisibility(View.VISIBLE);
            tvImprint.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());

            tvImprint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The imprint link goes through the event bus, while the privacy link below
                    // calls onSelectTabEvent directly.
                    EventBus.getInstance().post(new OnSelectTapEvent(true, SettingsManager.getINSTANCE().getImprint().getImprintTappId(), SettingsManager.getINSTANCE().getImprint().getImprintParam(), OnSelectTapEvent.TapEventType.TAPPID, false));
                }
            });
        } else {
            tvImprint.setVisibility(View.GONE);
        }


        TextView tvPrivacy = (TextView) footer.findViewById(R.id.tvPrivacy);
        tvPrivacy.setTypeface(FontManager.NORMAL);

        // The privacy link is shown only when the privacy tapp ID is positive.
        if (SettingsManager.getINSTANCE().getImprint() != null && SettingsManager.getINSTANCE().getImprint().getPrivacyTappId() > 0) {
            tvPrivacy.setVisibility(View.VISIBLE);
            tvPrivacy.setTextColor(ColorManager.getINSTANCE().getMenuGroupArrow());

            tvPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectTabEvent(new OnSelectTapEvent(SettingsManager.getINSTANCE().getImprint().getPrivacyTappId(), SettingsManager.getINSTANCE().getImprint().getPrivacyParam(), OnSelectTapEvent.TapEventType.TAPPID, false, true));
                }
            });
        } else {
            tvPrivacy.setVisibility(View.GONE);
        }



        View vFooterPlaceholder = footer.findViewById(R.id.vFooterPlaceholder);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);


        // The placeholder fills the screen height left over after the list and two menu rows. For
        // example, 1920 − (1200 + 2·120) = 480 px, and the cast drops any fraction.
        int footerHeight = (int) (size.y - (TabManager.getINSTANCE().totalListHeight + SlitteApp.getAppContext().getResources().getDimension(R.dimen.menu_child_height) * 2f));

        // If the result is zero or negative, the placeholder keeps the height it already had.
        if (footerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = vFooterPlaceholder.getLayoutParams();
            layoutParams.height = footerHeight;
            vFooterPlaceholder.setLayoutParams(layoutParams);
        }
    }

    public void scrollWebView(final int y) {
        // The scroll is passed on only when the current fragment implements FreakyScrolling;
        // otherwise nothing happens.
        Fragment f = m_navigationManager.getCurrentFragment();
        if (f instanceof ActionBarManager.FreakyScrolling) {
            ActionBarManager.FreakyScrolling freakyScrolling = (ActionBarManager.FreakyScrolling) f;

            freakyScrolling.scrollView(y);
        }
    }

    /**
     * Checks whether the given package is installed.
     *
     * @param context
     * @param targetPackage
     * @return boolean
     */
    private static boolean isPackageExists(Context context, String targetPackage) {
        // Does a linear scan over installed applications with flags 0 and returns on the first
        // exact package-name match.
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Property wrapper for the height of the app icon.
     */
    class HeightProperty extends Property<View, Integer> {
        public HeightProperty() {
            super(Integer.class, "iconHeight");
        }

        @Override
        public Integer get(View view) {
            // get re-reads the layout params and caches them in appIconParams, which set then
            // changes in place.
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.height;
        }

        @Override
        public void set(View view, Integer value) {
            appIconParams.height = value;

            appIcon.requestLayout();
        }
    }

    /**
     * Exposes the app icon's padding as an Integer Property, also ignoring the View argument.
     */
    class PaddingProperty extends Property<View, Integer> {
        public PaddingProperty() {
            super(Integer.class, "iconPadding");
        }

        @Override
        public Integer get(View view) {
            // Only the bottom padding is read, which matches what set stores because set applies
            // the same value to all four sides.
            return appIcon.getPaddingBottom();
        }

        @Override
        public void set(View view, Integer value) {
            appIcon.setPadding(value,value,value,value);
            appIcon.requestLayout();
        }
    }


}
