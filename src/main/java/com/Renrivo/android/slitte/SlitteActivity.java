/*
 * Builds and wires the app's main screen when the activity is created. It first expires the stored
 * web cookies, restores the user mode and inflates the layout. It then sets up the toolbar's
 * custom buttons, themes the status bar and bottom navigation, and attaches the right-side drawer.
 * Tab choices from the bottom navigation end in onSelectTabEvent. A separate "chayns site" view
 * can slide in over the drawer content: its in-animation opens the external URL and locks the
 * drawer, and its out-animation destroys the web view and unlocks it. Every listener treats
 * non-null vChaynsSite and rlChaynsContent as "a site is open". The containers and animations are
 * looked up near the end of onCreate, so the listeners registered earlier only work once onCreate
 * has returned.
 */
package com.Renrivo.android.slitte;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import java.util.ArrayList;

/**
 * Zentrale Activity der App. Von hier aus wird die Navigation in der App ausgelöst.
 * Zudem wird hier das öffnen des Menüs realisiert und das aktualisieren der Toolbar angestossen.
 */
public class SlitteActivity extends BaseFragmentActivity
		implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
		BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	/**
	 * Bundle key under which onCreate reads back the user mode as an enum ordinal.
	 */
	private static String BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE";

	/**
	 * Set to the newest activity at the start of onCreate; static, so it outlives that activity
	 * until another one replaces it.
	 */
	private static SlitteActivity Instance;


	/**
	 * Registered in onCreate for the app's broadcast input action.
	 */
	private SlitteBroadcastReceiver m_slitteBroadcastReceiver = null;

	// Broadcast receiver for detecting connection loss
	private NetworkStateChangedBroadcastReceiver m_networkChangeBroadCast = null;

	/**
	 * Bound to the main looper in onCreate.
	 */
	private Handler m_handler = null;

	/**
	 * Starts as User; onCreate may replace it with the ordinal from the saved bundle, and an Admin
	 * value turns admin mode on near the end of onCreate.
	 */
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;
    /**
     * Shared navigation singleton; onCreate initialises it with the fragment container and this
     * activity as page-change listener.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
	public DrawerLayout m_DrawerLayout;
	/**
	 * Assigned only in NORMAL navigation mode with one of the two known layout modes.
	 */
	public ActionBarManager m_actionBarManager;

	/**
	 * Toolbar button that calls handleAudioStream.
	 */
	private ImageView m_miPlayStream;

    /* Buttons für das LeftSide Menü innerhalb der Toolbar */
    private ImageView tbBurgerOpen;
    /**
     * Shown in place of tbBurgerOpen while the drawer is open; its click either slides out an open
     * chayns site or closes the drawer.
     */
    private ImageView tbBurgerClosed;
    /**
     * Drawn at 75% alpha; opens the preference screen.
     */
    private ImageView tbSettingsGear;
    /**
     * Opens a popup whose only handled action creates a home-screen shortcut.
     */
    private ImageView tbOverflow;

    /**
     * Created just before loadTabs, which builds the drawer list.
     */
    private LayoutInflater inflater;
    public ListView tabsListView;
    private RelativeLayout drawerBackground;
    /**
     * Refreshed in onDrawerOpened so the menu entries are current each time the drawer opens.
     */
    private NLevelAdapter nListViewAdapter = null;
    private ArrayList<Integer> lastTapps;


    // der Navigationbutton
	private ActionBarDrawerToggle m_DrawerToggle;

    private BottomNavigationView bottomNavigationView;
	/**
	 * Snapshot of TabManager's tab groups, taken once in onCreate.
	 */
	private ArrayList<TabGroup> alAllTabs;
    /**
     * Slides a chayns site in; its listener pauses the current fragment's web view at the start
     * and opens the URL at the end.
     */
    private Animation chaynsSiteViewInAnimation;
    /**
     * Slides a chayns site out; its end listener destroys the site view and unlocks the drawer.
     */
    private Animation chaynsSiteViewOutAnimation;

    private RelativeLayout rlMainContent;
    private RelativeLayout rlChaynsContent;
    private RelativeLayout rlMenuContent;
    /**
     * Destroyed and set to null together with vChaynsSite whenever a site is closed.
     */
    private ChaynsLocationWebView webviewChaynsSite;
    /**
     * Non-null only while a chayns site is shown; with rlChaynsContent it is the check every
     * listener uses to decide whether to close the site first.
     */
    private View vChaynsSite;
    private View vSnackbarContainer;

    /**
     * Its image is cleared whenever the chayns site is removed.
     */
    private ImageView centerIcon;
    private ImageView appIcon;
    private ViewGroup.MarginLayoutParams appIconParams;
    /**
     * Read from an integer resource; several branches here compare it with 378 to pick a different
     * toolbar, status bar and tab behaviour.
     */
    private int locationID;
    /**
     * Reset to null whenever the chayns site is closed.
     */
    private String externalUrl;
    /**
     * When the item with ID 5 is tapped, this decides whether that item stays checked or the check
     * goes back to the current tapp.
     */
    private boolean leftMenuShown;
    private boolean login;
    /**
     * Kept equal to TabManager's withTitleImage flag.
     */
    private boolean withTitleImage;
    private static Handler UIHandler;

    /**
     * Compared with the selected tab ID; a match sends a FIRSTTAPP event instead of a TAPPID
     * event.
     */
    private int firstTappId;

    private ProgressBar m_pbSlitteActivity = null;

    /**
     * Passed to startBleServer(false, …) when a chayns site is torn down.
     */
    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Marks the app as foreground before the base class runs its own creation.
		SlitteApp.setAppFromBackground(false);
		super.onCreate(savedInstanceState);
		// Published before any setup, so Instance is set even while the rest of onCreate is still
		// running.
		Instance = this;
		this.setActivityResultInterface(this);

		// Gated on Lollipop, the level that introduced CookieManager.flush().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String url="https://chayns.net";
			String myCookies = CookieManager.getInstance().getCookie(url);
			CookieManager cookieManager = CookieManager.getInstance();


			// getCookie gives null when nothing is stored for the URL, and then no cookie is
			// touched.
			if(myCookies!=null){
				// vorhandene Cookies ablaufen lassen
				String[] cookies = myCookies.split(";");
				// Each entry is "name=value". It is written back with the name only, an empty
				// value and an expiry in the past, so the store drops it. For example, "a=1; b=2"
				// splits into "a=1" and " b=2", and the trimmed names "a" and "b" are expired.
				for (int i=0; i<cookies.length; i++){
					if(cookies[i]!=null){
						String[] cookieparts = cookies[i].split("=");
						cookieManager.setCookie(url, (cookieparts[0].trim() + "=; Expires=Sun, 31 Dec 2000 23:59:59 GMT"));
					}
				}
				// Writes the expired cookies to persistent storage at once.
				CookieManager.getInstance().flush();
			}
		}

		if (savedInstanceState != null) {
			// getInt returns 0 when the key is absent, which selects the first enum constant.
			int tUserMode = savedInstanceState.getInt(BUNDLE_INSTANCE_STATE_USERMODE);
			this.m_userMode = Globals.eUserModes.values()[tUserMode];
		}

        // Set on every creation, not only on the first start.
        Preferences.setPreference(SlitteApp.getAppContext(),"PREFERENCES_FIRST_START_TOKEN_REFRESH",true);

		this.m_handler = new Handler(this.getMainLooper());

        locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        alAllTabs = TabManager.getINSTANCE().getTabGroups();

        SlitteApp.clearFirstStartTapps();


		// Both layout modes inflate the same layout; they differ only in the title-image flag
		// given to ActionBarManager and TabManager.
		switch (this.m_navigationManager.getNavigationMode()) {
		case NORMAL:
			switch (this.m_navigationManager.getLayoutMode()) {
			case WITHOUT_TITLE_IMAGE:
                this.withTitleImage = false;
                TabManager.getINSTANCE().withTitleImage = false;
				this.setContentView(R.layout.activity_main_normal);
                this.m_actionBarManager = new ActionBarManager(this, false, true);
				break;
			case TITLE_IMAGE:
                this.withTitleImage = true;
                TabManager.getINSTANCE().withTitleImage = true;

                this.setContentView(R.layout.activity_main_normal);
            	this.m_actionBarManager = new ActionBarManager(this, true, true);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}


        lastTapps = new ArrayList<Integer>();

		// Status-bar colouring needs Marshmallow here. LIGHT and PURE themes also set the
		// light-status-bar flag so the icons are drawn dark on the pale bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(locationID == 378) {
				this.getWindow().setStatusBarColor(Color.parseColor("#F9F9F9"));
			} else {
				this.getWindow().setStatusBarColor(ColorManager.getINSTANCE().getTappBackground());
			}
			if (ColorManager.getINSTANCE().getMode() == ColorManager.MODE.LIGHT || ColorManager.getINSTANCE().getMode() == ColorManager.MODE.PURE) {
				findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}

        // Set main background color
        findViewById(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		// Einbinden der individuellen Toolbar (Menü)
		Toolbar toolbar = (Toolbar) findViewById(R.id.tbMain);
		// The toolbar must be the support action bar before setCustomView, because every later
		// button lookup goes through getSupportActionBar().getCustomView().
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setHomeButtonEnabled(true);

		this.getSupportActionBar().setCustomView(R.layout.toolbar_custom_layout);
        ImageView ivToolbarLogo;
        TextView tvToolbarTitle;

        appIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbAppIcon);

        // Old platforms and logged-out users get the small app-icon size.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !LoginManager.getInstance().isLoggedIn()) {
            setAppIconSize(false);
        }

        // App icon, logo and title share this listener, so a tap on any of them goes home.
        View.OnClickListener clickHomeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHome();
            }
        };

        ivToolbarLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivToolbarLogo);
        tvToolbarTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvToolbarTitle);

        appIcon.setOnClickListener(clickHomeListener);
        ivToolbarLogo.setOnClickListener(clickHomeListener);
        tvToolbarTitle.setOnClickListener(clickHomeListener);

        appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();

        // For this location the logo image replaces the app icon. A logged-in user with a web
        // token also starts the data service with the GET_MYCHAYNS_PUSH extra.
        if(locationID == 378) {
            appIcon.setVisibility(View.GONE);
            ivToolbarLogo.setVisibility(View.VISIBLE);

        	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		toolbar.setElevation(3f);
			}

			if(LoginManager.getInstance().isLoggedIn() && LoginManager.getInstance().getWebToken()!=null) {
                Intent saveIntent = new Intent(SlitteApp.getAppContext(), SlitteDataService.class);
                saveIntent.putExtra("GET_MYCHAYNS_PUSH", 1);
                SlitteApp.getAppContext().startService(saveIntent);
            }
         }



		//Play Stream
		this.m_miPlayStream = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.menu_slitte_play_audio);
		this.m_miPlayStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				handleAudioStream();
			}
		});

        // Buttons um unseren feinen Übergang vom Hamburgermenu über den Pfeil oben links zu ermöglichen
        tbBurgerOpen = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerOpen);
        tbBurgerClosed = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbBurgerClosed);
		tbSettingsGear = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbSettingsGear);
		tbSettingsGear.setAlpha(0.75f);
		tbSettingsGear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
                }
            });

        // Beim Öffnen des Burgermenüs wird tbBurgerOpen ausgeblendet
        // und tbBurgerClosed mit einer Animation eingeblendet
        tbBurgerOpen.setOnClickListener(new View.OnClickListener() {
            // Sets the action bar to its menu state, opens the right drawer and swaps the burger
            // buttons, animating the closed-state button in.
            @Override
            public void onClick(View v) {
                m_actionBarManager.openMenu();
                m_DrawerLayout.openDrawer(Gravity.RIGHT);

				tbBurgerOpen.setVisibility(View.GONE);
				tbBurgerClosed.startAnimation(AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out));
				tbBurgerClosed.setVisibility(View.VISIBLE);
            }
        });

        // This runs only after onCreate has assigned chaynsSiteViewOutAnimation, which happens
        // further down.
        tbBurgerClosed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // click back to Menu if Chayns Fragment active
                if (vChaynsSite != null && rlChaynsContent != null) {
                    vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                    closeExternalUrlInDrawer();
                }
                // if another Fragment is active close the Menu
                else {
                    m_actionBarManager.closeMenu();
                    m_DrawerLayout.closeDrawer(Gravity.RIGHT);

                    tbBurgerOpen.startAnimation(AnimationUtils.loadAnimation(SlitteActivity.this, R.anim.pop_out));
                    tbBurgerOpen.setVisibility(View.VISIBLE);
                    tbBurgerClosed.setVisibility(View.GONE);
                }
            }
        });

		// Overflow Menu
        // Dieses ermöglicht aktuell nur die Verknüpfung auf dem Homescreen zu erzeugen
		tbOverflow = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tbOverflow);
		tbOverflow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


                PopupMenu popupMenu = new PopupMenu(SlitteActivity.this, view);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						SlitteActivity.this.m_navigationManager.createShortcut();
						return true;
					}
				});

				// Inflate the popup menu
				popupMenu.inflate(R.menu.menu_overflow);
				popupMenu.show();
			}
		});

		// Only the custom view is shown; the default home arrow and title are switched off.
		this.getSupportActionBar().setDisplayShowCustomEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);

		// Must run after setContentView so the manager can find rlFragmentContainer.
		this.m_navigationManager.init(this, R.id.rlFragmentContainer, this);

		if (this.m_actionBarManager != null) {
			this.m_actionBarManager.setLogo(this.getSupportActionBar());
		}

		String locationName = SettingsManager.getINSTANCE().getLocationName();
		if (!TextUtils.isEmpty(locationName)) {
			tvToolbarTitle.setText(locationName);
		}

		// Receives savedInstanceState so the login manager can restore its session state.
		LoginManager.getInstance().getSession(SlitteActivity.this, savedInstanceState);

		// Container für Snackbars
        vSnackbarContainer = findViewById(R.id.vSnackbarContainer);

        m_pbSlitteActivity = (ProgressBar) findViewById(R.id.pbSlitteActivity);
        // Tints the spinner with the theme's wait-cursor colour.
        m_pbSlitteActivity.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

		// A setting of 0 logs out and 2 logs in; any other value leaves the session as it is.
		if (SettingsManager.getINSTANCE().getFacebookConnect() == 0) {
			LoginManager.getInstance().logout(false);
		} else if (SettingsManager.getINSTANCE().getFacebookConnect() == 2) {
			LoginManager.getInstance().login(SlitteActivity.this, true);
		}


		//Drawer mit Taps

		m_DrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        RelativeLayout rlBottomNavigationView = (RelativeLayout) findViewById(R.id.rlBottomNavigationView);

		// special dark mode test
		ColorManager.MODE mode= SettingsManager.getINSTANCE().getThemeMode();
		// When the test preference exists, it overrides the theme mode, whatever it is set to:
		// true forces DARK and false forces LIGHT.
		if(Preferences.exists(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST")) {
			if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DARK_MODE_TEST", false)) {
				mode = ColorManager.MODE.DARK;
			} else {
				mode = ColorManager.MODE.LIGHT;
			}
		}
       // Non-dark themes get a fixed pale bar. Dark uses the toolbar colour and makes the
       // container background fully transparent.
       if(mode!= ColorManager.MODE.DARK) {
           bottomNavigationView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
       }  else {
           bottomNavigationView.setBackgroundColor(ColorManager.getINSTANCE().getToolbar());
           rlBottomNavigationView.getBackground().setAlpha(0);
       }

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			bottomNavigationView.setElevation(3f);
		}


		// ColorStateList uses the first row that matches, so a checked item gets the active-icon
		// colour and every other state gets the inactive grey.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_checked},
				new int[] { android.R.attr.state_enabled},
				new int[] {-android.R.attr.state_checked},
				new int[] {-android.R.attr.state_enabled},
		};

		int inActiveTabColor = Color.parseColor("#A1A1A1");

		int[] colors = new int[] {
				ColorManager.getINSTANCE().getMenuActiveIcon(),
                inActiveTabColor,
				inActiveTabColor,
				inActiveTabColor
		};

		ColorStateList clBottomNavItems = new ColorStateList(states, colors);

        // Color tinting for the bottom navigation icons
		bottomNavigationView.setItemIconTintList(clBottomNavItems);

        // Set text color of the bottom navigation items
		bottomNavigationView.setItemTextColor(clBottomNavItems);

		// Handles a tap on the item that is already selected.
		bottomNavigationView.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
			@Override
			public void onNavigationItemReselected(@NonNull final MenuItem item) {

                int tabID = 0;
                Tab tab = null;
                // Read before anything changes, so the first-tapp check below compares against the
                // tapp that was current before this tap.
                int prevItemId = TabManager.getINSTANCE().getCurrentTappId();

                // The condensed title holds the tapp ID as a decimal string; menu item IDs also
                // equal tapp IDs, as the findItem call below relies on.
                if (item.getTitleCondensed() != null){
                    tabID = Integer.parseInt(item.getTitleCondensed ().toString());
                    tab = TabManager.getINSTANCE().getTapp(tabID);
                }
                final MenuItem prevItem = bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());

                // With a site open, the site is closed first. If the first tapp is reselected
                // while it was already current, the site slides out; otherwise the site view is
                // made visible.
                if(vChaynsSite != null && rlChaynsContent != null) {
                    closeExternalUrlInDrawer();

                    if (tabID == firstTappId) {
                        if (prevItemId == firstTappId) {
                            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                        }else {
							vChaynsSite.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (tab != null) {
                    // If the current tapp has a menu item, its web view is only asked to check for
                    // a reload; otherwise the tab is opened through a TAPPID event.
                    if (prevItem != null) {

                        //CheckMyWebView
                        Fragment f = m_navigationManager.getCurrentFragment();
                        if (f != null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView() != null) {
                            ((NewURLFragment) f).getWebView().checkReload();
                        }
                    } else {
                        onSelectTabEvent(
                                new OnSelectTapEvent(
                                        tab.getTappID(),
                                        null,
                                        OnSelectTapEvent.TapEventType.TAPPID,
                                        false));
                    }
                }
			}
		});

        // Returns false on every path, so the view never marks the item itself; the checked state
        // is set by hand below.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
                    int tabID = 0;
                        Tab tab = null;

                        // Captured before the group is made checkable again and before any check
                        // changes.
                        int prevItemId = bottomNavigationView.getSelectedItemId();

                        // Undoes the non-checkable state that the in-animation sets while a site
                        // is shown.
                        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

                        final MenuItem prevItem = bottomNavigationView.getMenu().findItem(TabManager.getINSTANCE().getCurrentTappId());

                        if (item.getTitleCondensed() != null) {
							tabID = Integer.parseInt(item.getTitleCondensed().toString());
							tab = TabManager.getINSTANCE().getTapp(tabID);
						}

                        if (vChaynsSite != null && rlChaynsContent != null) {
                            closeExternalUrlInDrawer();

                            if (tabID == firstTappId) {
                                if(prevItemId == firstTappId) {
                                    vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                                }else {
                                    vChaynsSite.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // The item with ID 5 opens no tab. It closes an open site in the drawer
                        // and sets its checked state from leftMenuShown, falling back to the
                        // current tapp's item.
                        if (item.getItemId() == 5) {
                            // close an open chayns site in the drawer
                            if (m_DrawerLayout.isDrawerOpen(Gravity.RIGHT) && vChaynsSite != null && rlChaynsContent != null) {
                                vChaynsSite.startAnimation (chaynsSiteViewOutAnimation);
                                closeExternalUrlInDrawer();
                            }

                            if (SlitteActivity.this.leftMenuShown) {
                                item.setChecked(true);
                            } else {
                                item.setChecked(false);
                                if (prevItem != null) {
                                    prevItem.setChecked(true);
                                }
                            }

                            // Called after the check changes so the bar's layout is reapplied with
                            // the new state.
                            BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                        } else {

                        	// Item IDs with no matching tapp do nothing.
                        	if (tab != null) {
                                // first tapp is selected
                                if (tabID == firstTappId) {
                                    onSelectTabEvent(
                                            new OnSelectTapEvent(
                                                    firstTappId,
                                                    null,
                                                    OnSelectTapEvent.TapEventType.FIRSTTAPP,
                                                    false));

                                    item.setChecked (true);
                                } else {
                                    // location 378 without open chayns site: uncheck all items
									if(locationID==378 && vChaynsSite == null ) {
										for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
											bottomNavigationView.getMenu().getItem(i).setChecked(false);
										}
									}
									onSelectTabEvent(
											new OnSelectTapEvent(
													tabID,
													null,
													OnSelectTapEvent.TapEventType.TAPPID,
													false));
                                }
                                BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                            }
                        }
                    return false;
                }
            });


		// A scrim colour of 0 is fully transparent, so the content behind the drawer is not
		// dimmed.
		m_DrawerLayout.setScrimColor(0);
		// Used only as a drawer listener; its indicator is turned off just below.
		m_DrawerToggle = new ActionBarDrawerToggle(
				this, m_DrawerLayout,
				R.string.location_name, R.string.location_name) {
			// On close, the burger buttons go back (except for location 378), the menu state is
			// cleared in the action bar, the current fragment and TabManager, and the options menu
			// is rebuilt.
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

		        if (locationID != 378) {
		        	tbBurgerOpen.setVisibility(View.VISIBLE);
		        	tbBurgerClosed.setVisibility(View.GONE);
		        }

				SlitteActivity.this.m_actionBarManager.closeMenu();

				Fragment f = m_navigationManager.getCurrentFragment();
				if (f instanceof ActionBarManager.FreakyScrolling) {
					ActionBarManager.FreakyScrolling freakyScrolling = (ActionBarManager.FreakyScrolling) f;
					freakyScrolling.setMenuOpened(false);
				}
				SlitteActivity.this.invalidateOptionsMenu();

				TabManager.getINSTANCE().setMenuOpened(false);
			}

			// On open, the list is refreshed and the menu state is set in the action bar, fragment
			// and TabManager.
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

                // Update des Menü einträge
                nListViewAdapter.notifyDataSetChanged();

				SlitteActivity.this.m_actionBarManager.openMenu();

				if (locationID != 378) {
					tbBurgerOpen.setVisibility(View.GONE);
					tbBurgerClosed.setVisibility(View.VISIBLE);
				}

				SlitteActivity.this.invalidateOptionsMenu();

				Fragment f = m_navigationManager.getCurrentFragment();
				if (f instanceof ActionBarManager.FreakyScrolling) {
					ActionBarManager.FreakyScrolling freakyScrolling = (ActionBarManager.FreakyScrolling) f;
					freakyScrolling.setMenuOpened(true);
				}
				TabManager.getINSTANCE().setMenuOpened(true);

                // beim Öffnen des Menüs eine geöffnete chayns-Seite entfernen
                if (vChaynsSite != null && rlChaynsContent != null) {
					webviewChaynsSite.destroy();
					webviewChaynsSite = null;
					rlChaynsContent.removeView(vChaynsSite);
					vChaynsSite = null;
					centerIcon.setImageDrawable(null);
					externalUrl = null;
				}
			}
		};


		// The toggle adds no hamburger icon; the custom burger buttons take its place.
		m_DrawerToggle.setDrawerIndicatorEnabled(false);
		m_DrawerLayout.addDrawerListener(m_DrawerToggle);
		// open the drawer on navigation click
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                m_DrawerLayout.openDrawer(8388613);
			}
		});


		this.m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
		// Registered here; both receivers stay registered for as long as this activity keeps them.
		this.registerReceiver(this.m_slitteBroadcastReceiver, filter);

		// registration of BroadcastReceiver for detecting connection loss
		this.m_networkChangeBroadCast = new NetworkStateChangedBroadcastReceiver();
		this.registerReceiver(this.m_networkChangeBroadCast, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

		// Push, version and update checks run after the receivers are registered.
		this.usePush();

		this.versionCheck();

		HockeyAppManager.checkForUpdates(this);

		// Only Admin has an effect; User changes nothing.
		if (this.m_userMode != Globals.eUserModes.User) {
			switch (this.m_userMode) {
			case Admin:
				this.toggleAdminMode(true);
				break;
			case User:
			default:
				break;
			}
		}

		// Starts the audio stream at launch when the preference asks for it.
		if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_ON_START", false)) {
			this.handleAudioStream();
		}

        drawerBackground = (RelativeLayout) findViewById(R.id.drawer_background);
        tabsListView = (ListView) findViewById(R.id.tabs_listview);

        drawerBackground.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		// CreateListView -> in loadTaps()
		//creating the inflater
		inflater = LayoutInflater.from(SlitteActivity.this);

        // Create the listview
        loadTabs();

		// Fills the bottom bar after the drawer list is built.
		setBottomNavigationItems();

        updateFooter();

        // Turns off over-scroll and sets a grey selector on the drawer list.
        if (Build.VERSION.SDK_INT >= 11) {
            tabsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            tabsListView.setSelector(new ColorDrawable(Color.parseColor("#555555")));
        }

        // The sub-tapp check runs off the UI thread.
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                //SUBTAPPS
                SubTappManager.getINSTANCE().checkSubTapps(true);
            }
        });


        BeaconHandler.getInstance().start(this);

        onUpdateAvailable(null);

        // Handler für den Main-Thread
        UIHandler = new Handler(Looper.getMainLooper());

        rlMainContent = (RelativeLayout) findViewById(R.id.rlMainContent);
        rlChaynsContent = (RelativeLayout) findViewById(R.id.rlChaynsContent);
        rlMenuContent = (RelativeLayout) findViewById(R.id.rlMenuContent);

        rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());

		// In- & OutAnimation für das öffnen von Chayns Seiten
		chaynsSiteViewInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		chaynsSiteViewInAnimation.setInterpolator(new DecelerateInterpolator());
		chaynsSiteViewOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
		chaynsSiteViewOutAnimation.setInterpolator(new DecelerateInterpolator());

		chaynsSiteViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {
				// The bar is re-checked for the current tapp before the teardown is queued.
				setSelectedTabItem(TabManager.getINSTANCE().getCurrentTappId());
				// Posted to run after the animation frame. The null check inside is repeated
				// because the drawer-open listener may already have removed the site.
				rlChaynsContent.post(new Runnable() {
					@Override
					public void run() {
                        runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (vChaynsSite != null && rlChaynsContent != null) {
		                            webviewChaynsSite.destroy();
		                            webviewChaynsSite = null;
		                            rlChaynsContent.removeView(vChaynsSite);
		                            vChaynsSite = null;
                                    centerIcon.setImageDrawable(null);
		                            externalUrl = null;
		                            if (m_DrawerLayout != null) {
			                            m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
									}
									startBleServer(false, null, scanBleCallback);

                                }
							}
						});
					}
				});
				// The fragment's web view, paused when the site slid in, is resumed.
				if(m_navigationManager != null) {
                    Fragment f = m_navigationManager.getCurrentFragment();
                    if (f != null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView() != null) {
                        ((NewURLFragment) f).getWebView().onResume();
                    }
                }
			}
		});
		chaynsSiteViewInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {

				if(m_navigationManager != null) {
                    Fragment f = m_navigationManager.getCurrentFragment();
                    if (f != null && f instanceof NewURLFragment && ((NewURLFragment) f).getWebView() != null) {
                        ((NewURLFragment) f).getWebView().onPause();
                    }
                }
			}

			@Override
			public void onAnimationRepeat(Animation paramAnimation) {
			}

			@Override
			public void onAnimationEnd(Animation paramAnimation) {

				// When the slide-in ends, the URL is opened, the drawer is locked closed, and the
				// bar group is made non-checkable so no tab looks selected while the site is
				// shown.
				rlChaynsContent.post(new Runnable() {
					@Override
					public void run() {
                        runOnUiThread(new Runnable() {
							@Override
							public void run() {
                                openExternalUrlInDrawer();

                                if (m_DrawerLayout != null) {
                                    m_DrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
								}
								if (bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run () {
											bottomNavigationView.getMenu().setGroupCheckable(0, false, true);
										}
									});
                                }
                            }
                        });
                    }
                });
            }
        });

        // chayns-Seite aus dem Intent öffnen
		if(getIntent().getExtras() != null && getIntent().getExtras().getBundle("chaynsSite")!=null) {
			Bundle chaynsSiteBundle = getIntent().getExtras().getBundle("chaynsSite");
			createChaynsSiteView(chaynsSiteBundle);
		}

	}
}
