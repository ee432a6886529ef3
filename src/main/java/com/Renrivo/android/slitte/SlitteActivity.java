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
import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Property;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.helpers.ClientVersionChecker;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.icons.iconify.IconDrawable;
import com.Renrivo.android.icons.iconify.Iconify;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.nfc.NFCReader;
import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.UACGroup;
import com.Renrivo.android.slitte.Ble.AutostartBleServerService;
import com.Renrivo.android.slitte.Ble.BleServerService;
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.MyChaynsPushData;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnActionbarLogoChanged;
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnFileChooserEvent;
import com.Renrivo.android.slitte.events.OnGoogleApiClientConnectionFailed;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnTakeASelfie;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.New.PhotosTapp;
import com.Renrivo.android.slitte.fragments.New.RSSTapp;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.BeaconHandler;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.FontManager;
import com.Renrivo.android.slitte.manager.HockeyAppManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.APKDownloader;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnUpdateAvailableEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.nlevellist.NLevelItem;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.squareup.otto.Subscribe;
import de.keyboardsurfer.android.widget.crouton.Style;
import hotchemi.android.rate.AppRate;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Zentrale Activity der App. Von hier aus wird die Navigation in der App ausgelöst.
 * Zudem wird hier das öffnen des Menüs realisiert und das aktualisieren der Toolbar angestossen.
 *
 * Implements several callback interfaces so that the navigation manager, list adapters and web
 * views can call back into the running activity.
 *
 * Implements the navigation, scroll, activity-result, adapter-info and ad-container callbacks so
 * those components can call back into the running activity; several handlers reach it through
 * getInstance().
 *
 * Besides handling its own events, it implements several callback interfaces so navigation, tapp
 * scrolling, activity results, the n-level list and web-view ad containers can call back into this
 * screen.
 *
 * Die Klasse ist die Hauptasktivity über welche auf alle Bereiche der App zugegriffen werden kann
 */
public class SlitteActivity extends BaseFragmentActivity
		implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
		BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {

	/**
	 * Bundle key under which onCreate reads back the user mode as an enum ordinal.
	 * Bundle key under which onSaveInstanceState stores the ordinal of m_userMode.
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

	// Handler-Instanz für Threadübergreifende Aufrufen
	/**
	 * Bound to the main looper in onCreate.
	 * Posts the delayed resets and replays; it starts as null here and must be assigned before
	 * exit, onPostResume or the download handler post to it.
	 */
	private Handler m_handler = null;

	/**
	 * Starts as User; onCreate may replace it with the ordinal from the saved bundle, and an Admin
	 * value turns admin mode on near the end of onCreate.
	 * showCheckinDialog only offers the dialog while this is the User mode.
	 * Starts in user mode and is what getUserMode reports.
	 * Starts as User and becomes Admin only when toggleAdminMode actually changed a group.
	 * Starts as User; after a tab reload, Admin mode is switched through toggleUserMode when the
	 * user is not in UAC group 1.
	 */
	private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Shared navigation singleton; onCreate initialises it with the fragment container and this
     * activity as page-change listener.
     * Shared singleton; its onBackPressed gets each back press before the tapp history does.
     * Shared navigation singleton used to find the fragment currently on screen.
     * Read once when the instance is built; both NFC paths and takeScreenshot take the current
     * fragment and root view from this singleton.
     * Navigation manager that holds the current fragment.
     * Der Navigation Manager für die Navigation
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

	/**
	 * Right-side drawer; onBackPressed closes it before any tapp navigation when it is open.
	 * Opened at Gravity.END during the screenshot chain and closed at Gravity.RIGHT after login,
	 * so it must be set before those delayed runnables fire.
	 * Der Drawerlayout, welcher den Adapter enthält
	 */
	public DrawerLayout m_DrawerLayout;

	/**
	 * Assigned only in NORMAL navigation mode with one of the two known layout modes.
	 * May be null; the selection handler checks it before resizing the action bar.
	 * Public so other classes can reach the action bar state directly; onTappScroll reads and
	 * overwrites its actionBarBig flag.
	 * Manages the action bar.
	 */
	public ActionBarManager m_actionBarManager;

	/**
	 * Toolbar button that calls handleAudioStream.
	 * Stream play/pause button; onShowPlayPauseButton shows or hides it and saves that choice in
	 * PREF_PLAYBACK_BUTTON_VISIBLE.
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

    /**
     * Liste aller Tabs welche im Adapter angezeit werden
     */
    public ListView tabsListView;

    private RelativeLayout drawerBackground;

    /**
     * Refreshed in onDrawerOpened so the menu entries are current each time the drawer opens.
     * getCurrentTabName returns null while this is null.
     * Der Adapter welcher alle Items enthält
     */
    private NLevelAdapter nListViewAdapter = null;

    /**
     * Its last element is treated as the current tapp when the menu is already full and only the
     * checked item needs restoring.
     * Stack of earlier tapp ids with the most recent at the end; onBackPressed pops from the end
     * and reselects that tapp, and an empty stack leads to exit().
     * Zuletzt ausgewählte Tapps
     */
    private ArrayList<Integer> lastTapps;

	// der Navigationbutton
	private ActionBarDrawerToggle m_DrawerToggle;

    /**
     * If its menu is empty after a tab reload, a FIRSTTAPP selection is triggered.
     */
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
     * Played on the site view when back leaves it with no web history left.
     */
    private Animation chaynsSiteViewOutAnimation;

    private RelativeLayout rlMainContent;

    /**
     * Layouts für die Ansicht
     */
    private RelativeLayout rlChaynsContent;

    private RelativeLayout rlMenuContent;

    /**
     * Destroyed and set to null together with vChaynsSite whenever a site is closed.
     */
    private ChaynsLocationWebView webviewChaynsSite;

    /**
     * Non-null only while a chayns site is shown; with rlChaynsContent it is the check every
     * listener uses to decide whether to close the site first.
     * Separate site view; while it is VISIBLE, QR-code and Google Pay results go to
     * webviewChaynsSite instead of the current fragment.
     * The site view; when it is shown, back presses walk the web view history instead of the
     * tapps.
     * Its visibility decides whether getFileUploadServer asks webviewChaynsSite or the current
     * fragment's web view.
     * Paired with webviewChaynsSite: the location web view takes NFC events only while this view
     * is shown.
     * pullToRefresh for the secondary webview does anything only while this view is shown.
     * Content view that is hidden 250 ms after a selection resolves, unless rlChaynsContent is
     * null or the chosen tapp is firstTappId.
     */
    private View vChaynsSite;

    /**
     * Returned as the snackbar host and padded by recalculateFABMargin.
     * Parent view that both the network snackbar and the update snackbar attach to.
     */
    private View vSnackbarContainer;

    /**
     * Its image is cleared whenever the chayns site is removed.
     */
    private ImageView centerIcon;

    // Members for Resizing ActionBar
    private ImageView appIcon;

    /**
     * HeightProperty.get caches this and set writes into it, so get must run at least once before
     * set.
     * One shared reference that all three Property classes read and write; each get refreshes it
     * from appIcon before a set changes it.
     */
    private ViewGroup.MarginLayoutParams appIconParams;

    /**
     * Read from an integer resource; several branches here compare it with 378 to pick a different
     * toolbar, status bar and tab behaviour.
     * Compared against 378 to choose between the layout that keeps a fixed first item and shows
     * the settings gear, and the layout that clears and rebuilds the whole menu.
     * Compared with 378 on selection: for that value the bottom bar only checks an existing item,
     * for any other the tapp may be written into the last item.
     * Compared against a fixed id in setAppIconSize and resizeAppIcon; a match turns off all icon
     * resizing.
     * Compared against 378 to decide whether bottom navigation items are rebuilt after a tab
     * reload.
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
     * Tapp selected as the fallback home target; in the locationID 378 layout it is also written
     * into the condensed title of the fixed first menu item.
     * Selecting this tapp while the site view exists unchecks the whole bottom group, and
     * returning to it with back makes the site view visible again.
     * Tab to fall back to when the current tab can no longer be reached after logout.
     * Tapp ID sent in FIRSTTAPP fallback events after a tab reload; choosing this tapp also keeps
     * vChaynsSite visible.
     */
    private int firstTappId;

    /**
     * ProgressBar to show loading process.
     */
    private ProgressBar m_pbSlitteActivity = null;

    /**
     * Passed to startBleServer(false, …) when a chayns site is torn down.
     * Overwritten at the end of every startBleServer call, including stop calls.
     */
    public com.Renrivo.android.chayns.calls.data.Callback<Integer> scanBleCallback;

    /**
     * Tab list the menu was last built from; setBottomNavigationItems compares it with
     * TabManager's list to decide whether a rebuild is needed.
     * Set to null whenever the bottom menu is cleared after login, so setBottomNavigationItems
     * sees no tabs built for the old session.
     * Cached list of the tabs shown in the bottom bar; logout sets it to null together with
     * clearing the menu.
     */
    private ArrayList<Tab> currentBottomTabs;

    /**
     * Group whose first tapp supplies the fixed first menu item in the locationID 378 layout.
     * Tapp id treated specially: addTabToBottomTabView never writes it into the last item, and
     * setSelectedTabItem matches it to the first item with a numeric title.
     */
    private int defaultGroupId;

    private ProgressBar pbChaynsWebview;

    private String _colorMode;

    private String mainColor;

    /**
     * Preference key under which finished page loads are counted.
     */
    private String siteId;

    private boolean noPushNotification;

    private GeolocationPermissions.Callback geoLocationCallback;

    /**
     * Origin and callback kept until the location permission result (request code 5) comes back.
     */
    private String geoLocationString;

    /**
     * pullToRefresh enables or disables it, and only for the secondary chayns-site webview.
     */
    private SwipeRefreshLayout mySwipeRefreshLayout;

    private Bitmap centerIconBitmap;

	private List<NLevelItem> tabItems;

	/**
	 * While true, tapp selections and tapp list changes are deferred instead of run.
	 * While true, SelectTabTask parks its event instead of navigating, and TabsChangedTask drops
	 * its result.
	 */
	private boolean m_activityPaused;

	/**
	 * Guard for the delayed screenshot run: it fires only while the value is below 2 and then sets
	 * it to 3, so it runs at most once.
	 * Selfie event counter, capped at 2 by onTakeASelfie and set to 3 once screenshots start, so
	 * the screenshot chain can run only once per activity instance.
	 */
	private int m_takeASelfieEventFired = 0;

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

	/**
	 * Request code for the enable-Bluetooth prompt; when its result arrives and Bluetooth is on,
	 * the beacon handler is started.
	 */
	public static int		        INTENT_BLUETOOTH_ACTIVATED = 15;

    /**
     * Pending file-chooser callback from a web view; onActivityResult answers it exactly once and
     * then nulls it, including with null when an unrelated result arrives.
     * Callback from the last file-chooser event, held so a later result can be delivered to the
     * web page that asked for a file.
     */
    private ValueCallback<Uri> m_uploadMessage = null;

    /**
     * Fallback upload result, used when the chooser returns no intent.
     */
    private Uri m_uploadImageUri = null;

	/**
	 * Stored by every bleServer call so the service connection can report to the latest caller.
	 */
	public com.Renrivo.android.chayns.calls.data.Callback<Object>  bleServerCallback;

	private BleServerService        mBluetoothLeService;

	/**
	 * Binds BleServerService for bleServer. Once connected it keeps the service in
	 * mBluetoothLeService and reports the connected devices to the latest bleServerCallback.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BleServerService.LocalBinder) service).getServerInstance();
			bleServiceBounded = true;
			mBluetoothLeService.sendConnectedDevices(bleServerCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
			bleServiceBounded = false;
		}
	};

	/**
	 * Binds AutostartBleServerService for startBleServer. A bound service gets no onStartCommand,
	 * so the GATT server is published here once connected; it reports to scanBleCallback.
	 */
	private ServiceConnection mBleServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			bleServerService = ((AutostartBleServerService.LocalBinder) service).getServerInstance();
			mBounded = true;
			bleServerService.publishServer();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleServerService = null;
			mBounded = false;
		}
	};

	/**
	 * Read and written by BLEServer: the GATT server's last connection state, and the
	 * characteristic and device that subscribed to its notifications.
	 */
	public int bleConnectionStatus;
	public BluetoothGattCharacteristic bleCharacteristic;
	public BluetoothDevice bleDevice;

	/**
	 * Told by BLEServer of each Wi-Fi scan status or result and of a Wi-Fi connect result that
	 * the BLE peer writes back.
	 */
	public com.Renrivo.android.chayns.calls.data.Callback<? super BleResult> scanWifiCallback;
	public com.Renrivo.android.chayns.calls.data.Callback<? super Integer> connectWifiBleCallback;

    /**
     * Set when a tapp list change arrives while paused; onPostResume replays one change 500 ms
     * after resuming and clears it.
     */
    private boolean m_tappsChanged;

    /**
     * Holds only the latest selection received while paused, so a later one overwrites an earlier
     * one; it is cleared when a selection is actually processed.
     * Holds the event whose navigation was due while the activity was paused; a later deferred
     * event overwrites it.
     */
    private OnSelectTapEvent m_outStandingTappSelectEvent;

    /**
     * Armed by the first back press at the exit stage and reset 500 ms later; a press while armed
     * moves the task to the back.
     */
    private boolean m_bHasClickedBack = false;

    /**
     * Created once and reused so that cancel() acts on the same toast that show() displayed.
     */
    private Toast m_toast = null;

    /**
     * Written by setSelectedTabItem and read later inside its posted runnable, so a second call
     * before that runnable runs changes which item gets checked.
     */
    private MenuItem currentItem;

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
	 * Set to true whenever the location reason dialog for the check-in is opened.
	 */
	private boolean m_permissionLocationDialogShowing;

    /**
     * Set when the user taps OK on the no-internet snackbar; after that, later disconnects show
     * nothing for the life of this instance.
     */
    private boolean mNoInternetConnectionClosed;

    /**
     * Set after any tap on the update snackbar, so onUpdateAvailable stops prompting again.
     */
    private boolean mUpdateClosed;

    private View footer;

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
                m_DrawerLayout.openDrawer(Gravity.END);
			}
		});


		this.m_slitteBroadcastReceiver = new SlitteBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.Renrivo.android.slitte.broadcast_input_intent");
		// Registered here; both receivers stay registered for as long as this activity keeps them.
		// Other apps can't reach the input receiver: it isn't exported, and before Android 13 a
		// sender needs the app's own signature permission.
		if (Build.VERSION.SDK_INT >= 33) {
			this.registerReceiver(this.m_slitteBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.m_slitteBroadcastReceiver, filter, com.Renrivo.android.slitte.App.Manifest.permission.C2D_MESSAGE, null);
		}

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

    /*
     * Builds and keeps the activity's bottom navigation bar in step with the tabs held by TabManager.
     * setBottomNavigationItems rebuilds the menu only when the set of bottom tab IDs changes,
     * setBottomTabBadges refreshes the badges on the items already present, and gotoHome returns to
     * the first tapp. Each menu item stores its tapp ID as a decimal string in its condensed title,
     * and later passes parse that string to pair an item with its Tab and with the item view at the
     * same index. iconAsBitmap renders icon-font glyph names into square bitmaps, and readBytes and
     * onOnIntercept are stream and OkHttp chain helpers.
     */

    /**
     * Sets all MenuItems as unchecked recursively (also in submenus)
     *
     * @param menu the menu which items should be unchecked
     */
    private void unCheckAllMenuItems(@NonNull Menu menu) {
        // The size is read once, so the loop assumes the menu is not changed while it runs.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem item = menu.getItem(i);
            if (item.hasSubMenu()) {
                // Items that open a submenu are not unchecked themselves; only the leaves are, at
                // any depth.
                unCheckAllMenuItems(item.getSubMenu());
            } else {
                item.setChecked(false);
                // Making the item non-checkable as well keeps it from showing a checked state
                // until checkability is switched back on, as setGroupCheckable does in
                // setBottomNavigationItems.
                item.setCheckable(false);

                if (item.getActionView() != null) {
                    item.getActionView().setSelected(false);
                }
            }
        }
    }

    /**
     * Returns true when both lists are null, or when they have the same size and every tapp ID in
     * list1 occurs somewhere in list2, so order is ignored: IDs [3,5] against [5,3] give true, and
     * [3] against [4] give false.
     */
    private boolean checkArrayLists(ArrayList<Tab> list1, ArrayList<Tab> list2) {
        boolean retval = true;
        if (list1 == null && list2 == null) {
            return retval;
        }
        // Exactly one list being null counts as different, which keeps the size check below from
        // dereferencing null.
        if (list1 == null && list2 != null || list1 != null && list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        for (Tab item1 : list1) {
            boolean found = false;
            for (Tab item2 : list2) {
                if (item2.getTappID() == item1.getTappID()) {
                    found = true;
                }
            }
            if (!found) {
                return false;
            }
        }

        return retval;
    }

    public void setBottomNavigationItems() {

        // All menu and view changes are posted to the UI thread, so callers may invoke this from
        // any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -- get bottom tappID items
                final ArrayList<Tab> bottomTabs = TabManager.getINSTANCE().getBottomNavigationTabs();

                // A rebuild happens only on first use, after an empty build, or when the set of
                // tapp IDs differs; otherwise only the current-tab selection at the end runs.
                if (currentBottomTabs == null || currentBottomTabs.size() <= 0 || !checkArrayLists(currentBottomTabs, bottomTabs)) {
                    currentBottomTabs = bottomTabs;

                    // In the 378 layout the existing items, including the fixed first item, are
                    // kept; every other layout starts from an empty menu.
                    if (locationID != 378) {
                        bottomNavigationView.getMenu().clear();
                        BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                    }

                    int maxBottomNav = bottomNavigationView.getMaxItemCount();

                    // A menu with room left is filled with new items; a full menu goes to the else
                    // branch, where only badges and the checked state are refreshed.
                    if (bottomNavigationView.getMenu().size() < maxBottomNav) {

                        if (locationID == 378) {
                            tbSettingsGear.setVisibility(View.VISIBLE);
                            tbBurgerOpen.setVisibility(View.GONE);

                            Tab firstTab = TabManager.getINSTANCE().findFirstTappInGroup(defaultGroupId);
                            if (firstTab != null) {
                                final Bitmap bmIcon = iconAsBitmap(firstTab.getIcon());
                                final Drawable d = new BitmapDrawable(getResources(), bmIcon);
                                bottomNavigationView.getMenu()
                                        .add(0, firstTab.getTappID(), 0, firstTab.getText())
                                        .setIcon(d)
                                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                MenuItem menuItem = bottomNavigationView.getMenu().getItem(0);
                                // The condensed title holds firstTappId rather than firstTab's own
                                // ID, so badge refreshes and selection matching treat this item as
                                // the first tapp.
                                menuItem.setTitleCondensed(String.valueOf(firstTappId));
                            }
                        }

                        if (bottomTabs != null && bottomTabs.size() > 0) {
                            // Menu order and the index of the item view both start at 1, leaving
                            // slot 0 for the fixed first item; i only advances when an item is
                            // actually added.
                            int i = 1;
                            for (Tab tappItem : bottomTabs) {
                                // EXCLUSIVE tabs never get a bottom item; null entries are skipped
                                // too.
                                if (tappItem != null && tappItem.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE) {
                                    // don't add item if we already have max items
                                    if (bottomNavigationView.getMenu().size() >= maxBottomNav) {
                                        continue;
                                    }

                                    // Looking the ID up first keeps a tab that is already present,
                                    // such as one matching the fixed first item, from being added
                                    // twice.
                                    MenuItem tempItem = bottomNavigationView.getMenu().findItem(tappItem.getTappID());
                                    // add item if not already there
                                    if (tempItem == null) {
                                        // Tabs without an icon name fall back to the "fa-plus"
                                        // glyph.
                                        String icon = tappItem.getIcon() != null ? tappItem.getIcon() : "fa-plus";

                                        final Bitmap bmIcon = iconAsBitmap(icon);
                                        final Drawable d = new BitmapDrawable(getResources(), bmIcon);
                                        bottomNavigationView.getMenu()
                                                .add(0, tappItem.getTappID(), i, tappItem.getText())
                                                .setIcon(d)
                                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                                        MenuItem menuItem = bottomNavigationView.getMenu().findItem(tappItem.getTappID());

                                        final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                        // The item view is taken by position from the menu view's
                                        // first child, on the assumption that the view at index i
                                        // belongs to the item just added with order i.
                                        final View v = bottomNavigationMenuView.getChildAt(i);
                                        BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                                        if (itemView != null) {
                                            TabManager.getINSTANCE().getTapp(tappItem.getTappID());

                                            // A badge is shown only when the tab's suffix has
                                            // non-empty text; the rlBadge view is inflated once
                                            // per item view and reused on later passes.
                                            if (tappItem.getSuffix() != null && tappItem.getSuffix().getText() != null && !TextUtils.isEmpty(tappItem.getSuffix().getText().getValue())) {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                if (badge == null) {
                                                    badge = LayoutInflater.from(SlitteActivity.this)
                                                            .inflate(R.layout.badge_layout, itemView, false);
                                                    itemView.addView(badge);
                                                }
                                                TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                                                tvBadge.setText(tappItem.getSuffix().getText().getValue());
                                                tvBadge.setVisibility(View.VISIBLE);
                                            } else {
                                                View badge = itemView.findViewById(R.id.rlBadge);
                                                // With no suffix text, any existing badge view is
                                                // removed from the item view.
                                                itemView.removeView(badge);
                                            }
                                        }
                                        // The tapp ID is stored as a string here so later passes
                                        // can parse it back to find the matching Tab.
                                        menuItem.setTitleCondensed(String.valueOf(tappItem.getTappID()));
                                        i++;
                                    }
                                }
                            }
                        }
                    } else {
                        if (bottomTabs != null && bottomTabs.size() > 0) {
                            for (Tab tappItem : bottomTabs) {
                                // For a full menu, each tab is matched against every item by the
                                // ID parsed from the condensed title, and only the badge of the
                                // matching item view is updated.
                                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                    final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                                    final View v = bottomNavigationMenuView.getChildAt(i);
                                    BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                                    MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);

                                    if (itemView != null && bottomTabItem != null && bottomTabItem.getTitleCondensed() != null && tappItem.getTappID() == Integer.parseInt(bottomTabItem.getTitleCondensed().toString())) {

                                        if (tappItem.getSuffix() != null && tappItem.getSuffix().getText() != null && !TextUtils.isEmpty(tappItem.getSuffix().getText().getValue())) {
                                            View badge = itemView.findViewById(R.id.rlBadge);
                                            if (badge == null) {
                                                badge = LayoutInflater.from(SlitteActivity.this)
                                                        .inflate(R.layout.badge_layout, itemView, false);
                                                itemView.addView(badge);
                                            }
                                            TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                                            tvBadge.setText(tappItem.getSuffix().getText().getValue());
                                            tvBadge.setVisibility(View.VISIBLE);
                                        } else {
                                            View badge = itemView.findViewById(R.id.rlBadge);
                                            itemView.removeView(badge);
                                        }
                                    }
                                }
                            }
                        }

                        // The most recent entry in lastTapps is re-checked; the group is made
                        // checkable again first, because unCheckAllMenuItems turns checkability
                        // off.
                        if (lastTapps.size() > 0) {
                            int currentTappId = lastTapps.get(lastTapps.size() - 1);
                            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                                MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);
                                if (bottomTabItem.getTitleCondensed() != null && currentTappId == Integer.parseInt(bottomTabItem.getTitleCondensed().toString())) {
                                    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);
                                    bottomTabItem.setChecked(true);
                                    break;
                                }
                            }
                        }
                    }

                    // Shift mode is removed again after items are added, because adding items can
                    // rebuild the item views.
                    BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
                }

                int tabId = TabManager.getINSTANCE().getCurrentTappId();
                Tab currentTapp = TabManager.getINSTANCE().getTapp(tabId);
                // A current tapp with a positive ID that is not hidden from the menu is selected,
                // and outside the 378 layout it is also added to the bar if missing; otherwise
                // control falls back to a FIRSTTAPP select event for firstTappId.
                if (tabId > 0 && currentTapp != null && !currentTapp.isHideFromMenu()) {
                    if (locationID != 378) {
                        addTabToBottomTabView(TabManager.getINSTANCE().getTapp(tabId));
                    }
                    setSelectedTabItem(tabId);
                } else {
                    onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                }
            }
        });
    }

    public void setBottomTabBadges() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabManager.getINSTANCE().getTabGroups();
                System.out.println();
                // For each menu item, the tapp ID parsed from its condensed title is looked up in
                // TabManager and its suffix text decides whether the badge is shown or removed, as
                // in setBottomNavigationItems.
                for (int i = 0; i < bottomNavigationView.getMenu().size(); i++) {
                    final BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                    final View v = bottomNavigationMenuView.getChildAt(i);
                    BottomNavigationItemView itemView = (BottomNavigationItemView) v;

                    MenuItem bottomTabItem = bottomNavigationView.getMenu().getItem(i);

                    if (itemView != null && bottomTabItem != null && bottomTabItem.getTitleCondensed() != null) {
                        Tab tappItem = TabManager.getINSTANCE().getTapp(Integer.parseInt(bottomTabItem.getTitleCondensed().toString()));
                        if (tappItem != null && tappItem.getSuffix() != null && tappItem.getSuffix().getText() != null && !TextUtils.isEmpty(tappItem.getSuffix().getText().getValue())) {
                            View badge = itemView.findViewById(R.id.rlBadge);
                            if (badge == null) {
                                badge = LayoutInflater.from(SlitteActivity.this)
                                        .inflate(R.layout.badge_layout, itemView, false);
                                itemView.addView(badge);
                            }
                            TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                            tvBadge.setText(tappItem.getSuffix().getText().getValue());
                            tvBadge.setVisibility(View.VISIBLE);
                        } else {
                            View badge = itemView.findViewById(R.id.rlBadge);
                            itemView.removeView(badge);
                        }
                    }
                }

                // Shift mode is removed again so the bar keeps its layout after badge views are
                // added or removed.
                BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
            }
        });
    }

    /**
     * Renders the named icon glyph into a square ARGB bitmap whose side is
     * bottom_navigation_icon_width; any exception is printed and the bitmap is returned as drawn
     * so far, or null if it could not be created.
     */
    private Bitmap iconAsBitmap(String _iconName) {
        Bitmap retval = null;
        try {
            Resources res = getResources();
            retval = Bitmap.createBitmap(res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_width), Bitmap.Config.ARGB_8888);
            Iconify.IconValue iconValue = IconManager.getINSTANCE().getFontAwesomeIconName(_iconName);
            // The anonymous IconDrawable replaces the normal drawing with its own text paint, so
            // the glyph is centred horizontally, colored with the body text color and sized to the
            // drawable's bounds.
            final IconDrawable id = new IconDrawable(SlitteApp.getAppContext(), iconValue) {
                @Override
                public void draw(Canvas canvas) {
                    TextPaint paint = new TextPaint();
                    paint.setTypeface(Iconify.getTypeface(SlitteApp.getAppContext(), iconValue != null ? iconValue.formattedName() : null));
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setUnderlineText(false);
                    String textValue = String.valueOf(iconValue.character());

                    Rect textBounds = new Rect();
                    paint.setColor(ColorManager.getINSTANCE().getBodyText());
                    paint.setAntiAlias(true);
                    // The text size starts at the bounds' height, so the glyph's height roughly
                    // fills the square before any width check.
                    paint.setTextSize(getBounds().height());
                    paint.getTextBounds(textValue, 0, 1, textBounds);
                    float ratio = 0.0f;
                    float mt = paint.measureText(textValue);
                    int bw = textBounds.width();
                    // shrink the text if the glyph is wider than the bounds
                    if (textBounds.right > getBounds().height()) {
                        // Worked example: with a height of 48 and textBounds.right of 60, the
                        // ratio is 0.8 and the text size becomes (int) 38.4 = 38, after which the
                        // bounds are measured again.
                        ratio = ((float) getBounds().height() / (float) textBounds.right);
                        paint.setTextSize((int) (getBounds().height() * ratio));
                        paint.getTextBounds(textValue, 0, 1, textBounds);
                        mt = paint.measureText(textValue);
                        bw = textBounds.width();
                    }

                    Log.i("LCG", String.format("measureText %f, getTextBounds %d (%d), BoundsHeight %d, ratio %f", mt, bw, textBounds.right, getBounds().height(), ratio));
                    // Computes the baseline y that centres the glyph vertically: with a height of
                    // 48, a text-bounds height of 30 and a bottom of 6, it gives (48-30)/2 + 30 -
                    // 6 = 33.
                    final float vPadding = ((((float) getBounds().height() - (float) textBounds.height()) / 2f) + textBounds.height()) - textBounds.bottom;
                    canvas.drawText(textValue, getBounds().width() / 2f, vPadding, paint);
                }

            }.sizeRes(R.dimen.bottom_navigation_icon_width);
            Drawable d = id.getCurrent();
            Canvas c1 = new Canvas(retval);
            // Drawing onto a Canvas that wraps retval is what fills the bitmap returned below.
            d.draw(c1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retval;
    }

    void gotoHome() {
        // Raises the same FIRSTTAPP select event used as the fallback in setBottomNavigationItems,
        // then checks the first bottom item.
        onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        // Only in the 378 layout, and only when the content views exist, is the chayns site view
        // animated out and the external URL drawer closed.
        if (locationID == 378 && vChaynsSite != null && rlChaynsContent != null) {
            vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
            closeExternalUrlInDrawer();
        }
    }

    /**
     * Reads until end of stream in chunks of up to 1024 bytes and returns everything in one array;
     * an empty stream yields an empty array, the stream is left open, and the whole content is
     * held in memory.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // read bytes from stream, and store them in buffer
        int len;
        // read can return fewer bytes than the buffer holds, so only len bytes are copied each
        // time.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Sends the request down the OkHttp chain and returns a rebuilt copy of the response.
     */
    private Response onOnIntercept(Interceptor.Chain chain) throws IOException {
        try {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(okhttp3.ResponseBody.create(response.body().contentType(), response.toString())).build();
        } catch (SocketTimeoutException exception) {
            // Timeouts and other I/O errors from the first attempt are only printed; control then
            // falls through to a second pass through the chain.
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        // The second attempt's response or exception goes straight to the caller, with no further
        // handling.
        return chain.proceed(chain.request());
    }

    public void createChaynsSiteView(final Bundle bundle) {

        m_handler = new Handler(getMainLooper());
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bundle != null) {
                            if (vChaynsSite != null && rlChaynsContent != null) {
                                rlChaynsContent.removeView(vChaynsSite);
                                vChaynsSite = null;
                            }
                            vChaynsSite = getLayoutInflater().inflate(R.layout.dialog_layout, null);
                            mySwipeRefreshLayout = vChaynsSite.findViewById(R.id.swipeContainer);
                            mySwipeRefreshLayout.setOnRefreshListener(
                                    new SwipeRefreshLayout.OnRefreshListener() {
                                        @Override
                                        public void onRefresh() {
                                            if (webviewChaynsSite != null){
                                                webviewChaynsSite.reload();
                                            }
                                        }
                                    }
                            );
                            webviewChaynsSite =new ChaynsLocationWebView(SlitteActivity.this);
                            webviewChaynsSite.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                            mySwipeRefreshLayout.addView(webviewChaynsSite);
                            centerIcon = vChaynsSite.findViewById(R.id.centerIcon);
                            pbChaynsWebview = vChaynsSite.findViewById(R.id.pbChaynsWebview);
                            centerIconBitmap = Bitmap.createBitmap(SlitteApp.getAppContext().getResources().getDimensionPixelSize((R.dimen.menu_header_user_height_normal)), SlitteApp.getAppContext().getResources().getDimensionPixelSize((R.dimen.menu_header_user_height_normal)), Bitmap.Config.ARGB_8888);
                            //Standard parameters
                            externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN");
                            _colorMode = bundle.getString("INTENT_COLOR_MODE");
                            mainColor = bundle.getString("INTENT_MAIN_COLOR");
                            siteId = bundle.getString("INTENT_SITEID");
                            noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION");
                            login = bundle.getBoolean("INTENT_LOGIN");
                            final String additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM");
                            final Map<String, String> headers = new HashMap<>();
                            if (login) {
                                if (LoginManager.getInstance().getWebToken() != null) {
                                    LoginManager.getInstance().getWebToken();
                                    headers.put("Authorization", "Bearer "+  LoginManager.getInstance().getWebToken());
                                }
                            }
                            int currentVersion = StaticMethods.getVersionCode(SlitteApp.getAppContext());
                            headers.put("X-mychanys", ""+  currentVersion);
                            webviewChaynsSite.setWebViewClient(new MyWebViewClient());
                            webviewChaynsSite.setWebChromeClient(Objects.requireNonNull(webviewChaynsSite).new ChaynsLocationWebChromeClient() {
                                @Override
                                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                                    geoLocationCallback = callback;
                                    geoLocationString = origin;
                                    PermissionManager.checkPermission(SlitteActivity.this, PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
                                        @Override
                                        public void callback(Boolean Value) {
                                            if (Value) {
                                                geoLocationCallback.invoke(geoLocationString, true, true);
                                            } else {
                                                geoLocationCallback.invoke(geoLocationString, true, false);
                                            }
                                        }
                                    });
                                }
                            });

                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
                            if (vChaynsSite.getParent() != null) {
                                final ViewGroup mViewGroup = (ViewGroup) vChaynsSite.getParent();
                                mViewGroup.removeView(vChaynsSite);
                                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                            }
                            ColorManager.MODE colorMode = ColorManager.MODE.LIGHT;

                            if (_colorMode != null) {
                                switch (_colorMode) {
                                    case "1":
                                        colorMode = ColorManager.MODE.DARK;
                                        break;
                                    case "2":
                                        colorMode = ColorManager.MODE.PURE;
                                        break;
                                    default:
                                        colorMode = ColorManager.MODE.LIGHT;
                                        break;

                                }
                            }
                            mySwipeRefreshLayout.setBackgroundColor(getTappBackground(colorMode, mainColor));
                            webviewChaynsSite.setBackgroundColor(getTappBackground(colorMode, mainColor));
                            if (externalUrl != null) {
                                rlChaynsContent.addView(vChaynsSite, params);
                                vChaynsSite.startAnimation(chaynsSiteViewInAnimation);

                            }

                            // Setze Icon nach dem Öffnen direkt ohne Warten
                            MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                            if (temp != null) {
                                final File siteIcon = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.MyChaynsPushIcon, temp.getSiteId()));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (siteIcon.exists()) {
                                            System.out.println("getAbsolutePath: " + siteIcon.getAbsolutePath());
                                            Drawable d = Drawable.createFromPath(siteIcon.getAbsolutePath());
                                            pbChaynsWebview.setVisibility(View.GONE);
                                            centerIcon.setImageDrawable(d);

                                        } else {
                                            loadChaynsViewIcon(temp.getIconUrl());
                                        }
                                    }
                                });

                            }
                            // HEAD request to resolve the final URL before loading it
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                                    .readTimeout(1, TimeUnit.SECONDS)
                                    .addInterceptor(new Interceptor() {
                                        @Override
                                        public Response intercept(Chain chain) throws IOException {
                                            return onOnIntercept(chain);
                                        }
                                    }).build();

                            if (externalUrl != null) {
                                Request request = new Request.Builder()
                                        .url(externalUrl)
                                        .head()
                                        .build();

                                client.newCall(request).enqueue(new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                        Log.v("BK-201 URL: ", e.toString());
                                        if (additionParam != null) {

                                            externalUrl += additionParam;
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (login && !noPushNotification) {
                                                    if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                                                        MyChaynsPushContents myChaynsPushContents = new MyChaynsPushContents();
                                                        myChaynsPushContents.setEnabled(true);
                                                        myChaynsPushContents.setSiteId(siteId);
                                                        MyChaynsPushData myChaynsPushData = new MyChaynsPushData(myChaynsPushContents);
                                                        MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(myChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                            @Override
                                                            public void callbackCall() {
                                                                MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                                if (temp != null) {
                                                                    String icon = temp.getIconUrl();
                                                                    if (icon != null) {
                                                                        try {
                                                                            loadChaynsViewIcon(icon);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        bundle.putByteArray("icon", null);
                                                                    }
                                                                    if (bundle.getByteArray("icon") != null) {
                                                                        byte[] byteArray = bundle.getByteArray("icon");
                                                                        if (byteArray != null) {
                                                                            centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                if (webviewChaynsSite != null) {
                                                    webviewChaynsSite.loadUrl(externalUrl, headers);
                                                }

                                            }
                                        });
                                        if (bundle.getByteArray("icon") != null) {
                                            byte[] byteArray = bundle.getByteArray("icon");
                                            if (byteArray != null) {
                                                centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                            }
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (centerIconBitmap != null) {
                                                    pbChaynsWebview.setVisibility(View.GONE);
                                                    centerIcon.setImageBitmap(centerIconBitmap);
                                                } else {
                                                    centerIcon.setImageDrawable(null);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                        if (response.code() == 200) {
                                            String urlStr = response.request().url().toString();
                                            bundle.putString("INTENT_EXTRA_URL_EXTERN", urlStr);
                                            externalUrl = urlStr;

                                            if (additionParam != null) {
                                                externalUrl += additionParam;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (webviewChaynsSite != null) {
                                                        webviewChaynsSite.loadUrl(externalUrl, headers);
                                                    }
                                                }
                                            });
                                            MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                            if (temp == null) {
                                                if (login && !noPushNotification) {
                                                    if (!MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(siteId)) {
                                                        MyChaynsPushContents myChaynsPushContents = new MyChaynsPushContents();
                                                        myChaynsPushContents.setEnabled(true);
                                                        myChaynsPushContents.setSiteId(siteId);
                                                        MyChaynsPushData myChaynsPushData = new MyChaynsPushData(myChaynsPushContents);
                                                        MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(myChaynsPushData, new MyChaynsPushManager.MyChaynsCallback() {
                                                            @Override
                                                            public void callbackCall() {
                                                                MyChaynsPushData temp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                                if (temp != null) {
                                                                    String icon = temp.getIconUrl();
                                                                    if (icon != null) {
                                                                        try {
                                                                            loadChaynsViewIcon(icon);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        bundle.putByteArray("icon", null);
                                                                    }
                                                                    if (bundle.getByteArray("icon") != null) {
                                                                        byte[] byteArray = bundle.getByteArray("icon");
                                                                        if (byteArray != null) {
                                                                            centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                                        }
                                                                    }


                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    MyChaynsPushData temp1 = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId);
                                                    if (temp1 != null) {
                                                        String icon = temp1.getIconUrl();
                                                        if (icon != null) {
                                                            try {
                                                                loadChaynsViewIcon(icon);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else {
                                                            bundle.putByteArray("icon", null);
                                                        }
                                                    }
                                                    if (bundle.getByteArray("icon") != null) {
                                                        byte[] byteArray = bundle.getByteArray("icon");
                                                        if (byteArray != null) {
                                                            centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                        }
                                                    }
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (centerIconBitmap != null) {
                                                                pbChaynsWebview.setVisibility(View.GONE);
                                                                centerIcon.setImageBitmap(centerIconBitmap);
                                                            } else {
                                                                centerIcon.setImageDrawable(null);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            if (additionParam != null) {

                                                externalUrl += additionParam;
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (webviewChaynsSite != null) {
                                                        webviewChaynsSite.loadUrl(externalUrl, headers);
                                                    }

                                                }
                                            });
                                            if (bundle.getByteArray("icon") != null) {
                                                byte[] byteArray = bundle.getByteArray("icon");
                                                if (byteArray != null) {
                                                    centerIconBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                                                }
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (centerIconBitmap != null) {
                                                        pbChaynsWebview.setVisibility(View.GONE);
                                                        centerIcon.setImageBitmap(centerIconBitmap);
                                                    } else {
                                                        centerIcon.setImageDrawable(null);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }, 0);
    }

    public FrameLayout getLocationBrowserHTML5VideoContainer() {
        return vChaynsSite != null ? (FrameLayout) vChaynsSite.findViewById(R.id.customViewContainer) : null;
    }

    private void loadChaynsViewIcon(final String iconUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(SlitteActivity.this)
                        .asBitmap()
                        .load(iconUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                FileManager.saveImage(FileManager.getImagePath(SlitteActivity.this, FileManager.eImageTypes.MyChaynsPushIcon, siteId), bitmap);
                                centerIcon.setImageBitmap(bitmap);
                                pbChaynsWebview.setVisibility(View.GONE);

                            }
                        });

            }
        });
    }

    private int getTappBackground(ColorManager.MODE colorMode, String mainColor) {
        int color = Color.WHITE;
        if (mainColor != null) {
            float percent = 0f;
            int secondColor = 0;
            switch (colorMode) {
                case LIGHT:
                    percent = 0.07f;
                    secondColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                case DARK:
                    percent = 0.10f;
                    secondColor = ColorManager.COLORS.BACKGROUND10.getColor();
                    break;
                case PURE:
                    secondColor = ColorManager.COLORS.WHITE.getColor();
                    break;
                default:
                    break;
            }
            color = ColorManager.getINSTANCE().calculateColor(percent, Color.parseColor(mainColor), secondColor);
        }

        return color;
    }

    public void closeExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    public void openExternalUrlInDrawer() {
        m_handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }, 10);
    }

    private static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    public void clipOnParents(View v, boolean clipped) {
        if (v.getParent() == null)
            return;
        if (v instanceof ViewGroup)
            ((ViewGroup) v).setClipChildren(clipped);
        if (v.getParent() instanceof View)
            clipOnParents((View) v.getParent(), clipped);
    }

    public static SlitteActivity getInstance() {
        return Instance;
    }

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
		return super.dispatchTouchEvent(ev);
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
					.cancel(C2DMMessageManager.SUMMARY_ID);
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
											new OnSelectTapEvent(temp, null));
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
		if (requestCode == ChaynsWebView.INTENT_ACTION_BLUETOOTH_ENABLE) {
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
		if (requestCode == ChaynsAudioFactory.SPEECH_TO_TEXT_REQUEST) {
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
	 * Start stores the setup key; if the service is already running it is unbound and
	 * rebound after 3000 ms so it picks up the new key, otherwise it is bound directly. Stop
	 * unbinds when bound, or reports STOPPED at once when not bound.
	 */
	public void startBleServer(boolean start, String setupKey, final com.Renrivo.android.chayns.calls.data.Callback<Integer> callback) {
		Intent serverService = new Intent(SlitteActivity.this, AutostartBleServerService.class);
		if(start) {
			SlitteApp.getSetupKey();
			SlitteApp.setSetupKey(setupKey);
			if (isMyServiceRunning(AutostartBleServerService.class)) {
				if (mBounded) {
					unbindService(mBleServiceConnection);
				}
				bleServerService = null;
				mBounded = false;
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
	public void bleWifiScan(String setupKey, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.startWifiScan(setupKey, callback);
		}
	}

	/**
	 * Same binding precondition as bleWifiScan; all Wi-Fi credentials are passed through
	 * unchanged.
	 */
	public void bleConnectWifi(String setupKey, String ssid, int keyManagement, String wifiPassword, String eapIdentity, String eapPassword, final com.Renrivo.android.chayns.calls.data.Callback<Object> callback) {
		if (mBluetoothLeService != null && bleServiceBounded) {
			mBluetoothLeService.bleConnectWifi(setupKey, ssid, keyManagement, wifiPassword, eapIdentity, eapPassword, callback);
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

    /*
     * Drives the main screen: it reacts to bus events for tapp selection, tapp list changes,
     * check-ins, notifications and finished data downloads, keeps a bottom navigation bar in step with
     * the selected tapp, and handles back navigation. Back goes through an embedded location web view,
     * a right-side drawer, a stack of earlier tapp ids and finally a double-press exit. Events that
     * arrive while the activity is paused are parked in m_outStandingTappSelectEvent and
     * m_tappsChanged and replayed in onPostResume. Bottom items are tied to tapps by storing the tapp
     * id as text in each item's condensed title, which is parsed back with Integer.parseInt.
     */

    /**
     * Handles a tapp selection from the bus or from back navigation. With forced login and no
     * logged-in user it only starts login. Unknown tapps and tapps hidden from the menu are
     * ignored. Otherwise the action bar resize and the bottom bar update are queued on the UI
     * thread and SelectTabTask is started with the same event.
     */
    @Subscribe
    public void onSelectTabEvent(final OnSelectTapEvent _event)
    {
        // Check if login is needed when app is in forcelogin mode
        if (SettingsManager.getINSTANCE().isForceLogin() && !LoginManager.getInstance().isLoggedIn())
        {
            // The event is not kept, so nothing in this method reselects the tapp after login.
            LoginManager.getInstance().login(SlitteActivity.getInstance(), false);
        }
        else
        {
            Tab selectedTapp = TabManager.getINSTANCE().getTapp(_event.getTappID());
            if (selectedTapp != null && !selectedTapp.isHideFromMenu())
            {
                Logger.enter();

                // Wait with selecting a tapp event if activity is paused
                if (m_activityPaused)
                {
                    // Replayed by onPostResume; only this one pending selection is remembered.
                    m_outStandingTappSelectEvent = _event;
                }
                else
                {
                    // Cleared so onPostResume does not replay an event that is being handled now.
                    m_outStandingTappSelectEvent = null;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (m_actionBarManager != null)
                                m_actionBarManager.resizeActionBar();
                        }
                    });

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Tab tab = TabManager.getINSTANCE().getTapp(_event.getTappID());
                            // An empty menu means the bottom items were never built, so they are
                            // built instead of updating one item.
                            if (bottomNavigationView.getMenu().size() > 0)
                            {
                                if (locationID != 378)
                                {
                                    addTabToBottomTabView(tab);
                                }
                                else
                                {
                                    if (tab != null)
                                        setSelectedTabItem(tab.getTappID());
                                }
                            }
                            else
                                setBottomNavigationItems();

                            if (vChaynsSite != null)
                            {
                                if (tab != null)
                                {
                                    if (tab.getTappID() == firstTappId)
                                    {
                                        // Leaves no bottom item checked when the first tapp is
                                        // shown with the site view present.
                                        bottomNavigationView.getMenu().setGroupCheckable(0,false,true);
                                    }
                                }
                            }
                        }
                    });

                    // Started right after queuing the UI work, so the task may run before or after
                    // those runnables.
                    new SelectTabTask(this, _event).execute();
                }
            }
        }
    }

    /**
     * Marks tab in the bottom bar. Tapps without layout options or in EXCLUSIVE view mode are left
     * out. An item whose condensed title parses to the tapp id is checked; otherwise, unless the
     * id is defaultGroupId, the last item is reused as a slot with the tapp's icon, title, id and
     * suffix badge. Example: items titled "12", "40", "7" and tab 55 make the third item show tapp
     * 55 and hold "55".
     */
    private void addTabToBottomTabView(Tab tab)
    {
        if (tab != null && tab.getLayoutOptions() != null
                && tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE)
        {
            MenuItem menuItem = null;
            for (int i = 0; i < bottomNavigationView.getMenu().size(); i++)
            {
                if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null)
                {
                    try
                    {
                        // Items whose condensed title is not a number throw here and are skipped;
                        // without a break the last matching item wins.
                        int itemTabId = Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString());
                        if (itemTabId == tab.getTappID())
                        {
                            menuItem = bottomNavigationView.getMenu().getItem(i);
                        }
                    }
                    catch (Exception tExp)
                    {
                        tExp.printStackTrace();
                    }
                }
            }

            if (menuItem != null)
            {
                // Group 0 is made checkable again because other paths switch checking off.
                bottomNavigationView.getMenu().setGroupCheckable(0,true,true);
                menuItem.setChecked(true);
            }
            else if (tab.getTappID() != defaultGroupId)
            {
                // The last item of the bottom navigation shows the tapp that is not part of the fixed items
                if (bottomNavigationView.getMenu().size() - 1 > -1)
                {
                    MenuItem lastMenuItem = bottomNavigationView.getMenu().getItem(bottomNavigationView.getMenu().size() - 1);
                    Bitmap bmIcon = iconAsBitmap(tab.getIcon());
                    Drawable iconDrawable = new BitmapDrawable(getResources(), bmIcon);
                    lastMenuItem.setIcon(iconDrawable);
                    lastMenuItem.setTitle(tab.getText());
                    if (tab.getSubTapp() != null)
                    {
                        // With a sub tapp the stored id is the sub tapp's, so later lookups by id
                        // match the sub tapp rather than its parent.
                        lastMenuItem.setTitleCondensed(String.valueOf(tab.getSubTapp().getTappID()));
                    }
                    else
                    {
                        lastMenuItem.setTitleCondensed(String.valueOf(tab.getTappID()));
                    }
                    bottomNavigationView.getMenu().setGroupCheckable(0,true,true);
                    lastMenuItem.setChecked(true);
                }

                // The code takes the menu view as the first child of the navigation view and
                // expects its children to line up with the menu items by index.
                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
                View lastItemView = bottomNavigationMenuView.getChildAt(bottomNavigationView.getMenu().size() - 1);
                BottomNavigationItemView itemView = (BottomNavigationItemView) lastItemView;
                if (itemView != null)
                {
                    // Show the tapp's suffix as a badge, otherwise remove an existing badge
                    if (tab.getSuffix() != null && tab.getSuffix().getText() != null
                            && !TextUtils.isEmpty(tab.getSuffix().getText().getValue()))
                    {
                        // An existing badge is reused so repeated selections do not stack badges
                        // on the slot.
                        View badge = itemView.findViewById(R.id.rlBadge);
                        if (badge == null)
                        {
                            badge = LayoutInflater.from(this).inflate(R.layout.badge_layout, itemView, false);
                            itemView.addView(badge);
                        }
                        TextView tvBadge = (TextView) badge.findViewById(R.id.badge);
                        tvBadge.setText(tab.getSuffix().getText().getValue());
                        tvBadge.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        View badge = itemView.findViewById(R.id.rlBadge);
                        // Drops a badge left by an earlier tapp shown in this slot when the new
                        // tapp has no suffix text.
                        itemView.removeView(badge);
                    }
                }
                BottomNavigationViewHelper.removeShiftMode(bottomNavigationView);
            }
        }
    }

    /**
     * Checks the bottom item whose condensed title equals tabId, or unchecks the whole group when
     * none matches. For defaultGroupId the first item with a numeric title matches whatever its
     * id. The search runs on the caller's thread; only the check-state changes are posted to the
     * UI thread.
     */
    private void setSelectedTabItem(final int tabId)
    {
        // Reset so a match from an earlier call cannot survive a failed search.
        currentItem = null;
        for (int i = 0; i < bottomNavigationView.getMenu().size(); i++)
        {
            if (bottomNavigationView.getMenu().getItem(i) != null && bottomNavigationView.getMenu().getItem(i).getTitleCondensed() != null)
            {
                try
                {
                    int itemTabId = Integer.parseInt(bottomNavigationView.getMenu().getItem(i).getTitleCondensed().toString());
                    if (itemTabId == tabId || tabId == defaultGroupId)
                    {
                        currentItem = bottomNavigationView.getMenu().getItem(i);
                        // Stops at the first match, unlike the search in addTabToBottomTabView.
                        break;
                    }
                }
                catch (Exception tExp)
                {
                    tExp.printStackTrace();
                }
            }
        }

        if (currentItem != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    bottomNavigationView.getMenu().setGroupCheckable(0,true,true);
                    currentItem.setChecked(true);
                }
            });
        }
        else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    bottomNavigationView.getMenu().setGroupCheckable(0,false,true);
                }
            });
        }
    }

    /**
     * Back is handled in order: inside the shown site view it walks the web history or closes the
     * view; then an open right drawer is closed; then the navigation manager may consume the
     * press; then the most recent tapp in lastTapps is reselected; with none left the exit
     * double-press starts.
     */
    @Override
    public void onBackPressed()
    {
        Logger.enter();

        if (vChaynsSite != null && rlChaynsContent != null && vChaynsSite.isShown())
        {
            if (webviewChaynsSite.canGoBack())
            {
                String currentHost = "";
                WebBackForwardList list = webviewChaynsSite.copyBackForwardList();
                WebHistoryItem currentItem = list.getItemAtIndex(list.getCurrentIndex());
                // canGoBack guarantees an entry exists at the current index minus one.
                WebHistoryItem prevItem = list.getItemAtIndex(list.getCurrentIndex() - 1);
                try
                {
                    // Both URLs are parsed before goBack, so a URL that java.net.URL rejects
                    // leaves the page where it is and only prints the stack trace.
                    URL currentUrl = new URL(currentItem.getUrl());
                    currentHost = currentUrl.getHost();
                    URL prevUrl = new URL(prevItem.getUrl());
                    String prevHost = prevUrl.getHost();

                    webviewChaynsSite.goBack();

                    // Going back across hosts reloads the page one second later, for example from
                    // a page on one host to a page on another; going back within one host does not
                    // reload.
                    if (!currentHost.equals(prevHost))
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (webviewChaynsSite != null)
                                    webviewChaynsSite.reload();
                            }
                        },1000);
                    }

                }
                catch (Exception exp)
                {
                    exp.printStackTrace();
                }
            }
            else
            {
                // With no web history left the site view is closed and animated out, and the
                // current tapp is reselected so the bottom bar and content match it again.
                closeExternalUrlInDrawer();
                vChaynsSite.startAnimation(chaynsSiteViewOutAnimation);
                onSelectTabEvent(new OnSelectTapEvent(TabManager.getINSTANCE().getCurrentTappId(),
                        null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
            }
        }
        else
        {
            if (m_DrawerLayout != null && m_DrawerLayout.isDrawerOpen(Gravity.RIGHT))
            {
                runOnUI(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SlitteActivity.getInstance().m_DrawerLayout.closeDrawers();
                    }
                });
            }
            else
            {
                // Only when the navigation manager returns false is the tapp history used.
                if (!m_navigationManager.onBackPressed())
                {
                    if (lastTapps.size() > 0)
                    {
                        try {
                            // Pops the most recent id so the next back press reaches the one
                            // before it.
                            Integer previousTappId;
                            synchronized (lastTapps) {
                                previousTappId = lastTapps.get(lastTapps.size() - 1);
                                lastTapps.remove(lastTapps.size() - 1);
                            }

                            // The Integer is unboxed here, so the ids are compared by value.
                            if (previousTappId == firstTappId && vChaynsSite != null)
                            {
                                vChaynsSite.setVisibility(View.VISIBLE);
                            }

                            onSelectTabEvent(new OnSelectTapEvent(previousTappId,
                                    null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true));
                        }
                        catch (Exception exp)
                        {

                        }
                    }
                    else
                    {
                        exit();
                    }
                }
            }
        }
    }

    /**
     * First press shows the exit toast and arms m_bHasClickedBack for 500 ms. A second press in
     * that window cancels the toast, posts OnStopDataTransferEvent, moves the task to the back
     * without finishing the activity, flags the app as coming from the background and stops a
     * playing stream. Example: presses at 0 ms and 300 ms leave the app; presses at 0 ms and 700
     * ms only show the toast twice.
     */
    private void exit()
    {
        Logger.enter();

        if (m_toast == null)
        {
            m_toast = Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT);
        }

        // A second back press shortly after the first one moves the app to the background
        if (m_bHasClickedBack)
        {
            // The flag stays set here; only the delayed runnable from the first press clears it.
            m_toast.cancel();
            EventBus.getInstance().post(new OnStopDataTransferEvent());
            moveTaskToBack(true);
            SlitteApp.setAppFromBackground(true);

            if (SlitteApp.isPlayStream())
            {
                // The stream is stopped through the service with the stop action and "stop" as the
                // URL extra.
                Intent intent = new Intent(this, AudioStreamService.class);
                intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                intent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
                startService(intent);
            }
        }
        else
        {
            m_toast.show();
            m_bHasClickedBack = true;

            m_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Logger.enter();
                    m_bHasClickedBack = false;
                }
            }, 500);
        }
    }

    /**
     * Records the check-in time and shows a confirmation crouton on the UI thread, then calls
     * checkInUser off the UI thread.
     */
    @Subscribe
    public void onCheckedInEvent(OnCheckedInEvent _event)
    {
        // Store new timestamp
        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_TIMESTAMP", System.currentTimeMillis());

        // Need to run on UI for crouton for now
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this,
                        SlitteApp.getAppContext().getString(R.string.checkin_succeed), Style.CONFIRM);
            }
        });

        TaskExecutor.executeAsynchronous(new Runnable()
        {
            @Override
            public void run()
            {
                final ResponseStatus result = (new SlitteDataConnector()).checkInUser();
                // A response with status code 8 and a non-empty message is shown in an OK dialog;
                // other results show nothing.
                if (result != null && result.getStatusCode() == 8 && result.getStatusMessage() != null
                        && !TextUtils.isEmpty(result.getStatusMessage()))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogManager.showOkDialog(SlitteActivity.this, result.getStatusMessage(), null, true);
                        }
                    });
                }

                // Runs after every check-in call, also when the result is null.
                AccountManager.getInstance().loadAccountData();
            }
        });
    }

    /**
     * Handle the show of a new text only notification.
     * 
     * @param _event the event holding the notification message.
     */
    @Subscribe
    public void onShowNotification(final OnShowNotificationEvent _event)
    {
        Logger.enter();

        // The crouton is shown through runOnUiThread so the event can be posted from any thread.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                com.Renrivo.android.slitte.manager.NotificationManager.getInstace().showCrouton(SlitteActivity.this, _event.getMessage());
            }
        });
    }

    /**
     * Registers for C2DM push unless the stored status is DONE or NO_PUSH; with nothing stored
     * FIRST_START is used, which leads to registration. onSlitteDataDownloadComplete stores DONE
     * or C2DM_REG_TRY_AGAIN, and TRY_AGAIN leads to another registration here.
     */
    private void usePush()
    {
        Logger.enter();

        // Check if API level is 8 or higher since C2DM is only supported from 2.2
        if (Build.VERSION.SDK_INT >= 8)
        {

            // Check actual push status
            C2DMBaseReceiver.eC2DMRegStati TC2DStatus = StaticMethods.getC2DMStatusFromPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.FIRST_START);
            Logger.d("Push Status: " + TC2DStatus.name());

            if (TC2DStatus != C2DMBaseReceiver.eC2DMRegStati.DONE && TC2DStatus != C2DMBaseReceiver.eC2DMRegStati.NO_PUSH)
            {
                C2DMessaging.registerDeviceForC2DM(SlitteApp.getAppContext(), "YOUR_C2DM_SENDER_ID",
                        PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()));
            }
        }
    }

    /**
     * A sub tapp change is handled as a full tapp list change created with true.
     */
    @Subscribe
    public void onSubTappChangedEvent(OnSubTappChanged _event)
    {
        onTabsChangedEvent(new OnTabsChangedEvent(true));
    }

    /**
     * Runs TabsChangedTask now, or only sets m_tappsChanged while paused, so several changes while
     * paused collapse into one later run.
     */
    @Subscribe
    public void onTabsChangedEvent(OnTabsChangedEvent _event)
    {
        Logger.enter();

        // Postpone the tabs update if activity is paused
        if (m_activityPaused)
        {
            m_tappsChanged = true;
        }
        else
        {
            new TabsChangedTask(this, _event).execute();
        }
    }

    /**
     * Replays what was deferred while paused, then opens KioskTappActivity when the app mode
     * settings are enabled and name a tapp id above 0 that TabManager knows. This check runs on
     * every resume, so the kiosk activity is started again each time while the mode stays enabled.
     */
    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // If the activity no longer counts as paused, onSelectTabEvent clears this field, so the
        // event runs once.
        if (m_outStandingTappSelectEvent != null)
            onSelectTabEvent(m_outStandingTappSelectEvent);

        if (m_tappsChanged)
        {
            m_handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The replay passes a null event to onTabsChangedEvent and from there to
                    // TabsChangedTask.
                    onTabsChangedEvent(null);
                }
            }, 500);

            // Cleared right after posting, not when the delayed runnable runs.
            m_tappsChanged = false;
        }

        AppModeSettings appModeSettings = SlitteApp.getAppModeSettings();
        if (appModeSettings.getTappId() > 0 && appModeSettings.isEnabled())
        {
            Tab tapp = TabManager.getINSTANCE().getTapp(appModeSettings.getTappId());
            if (tapp != null)
            {
                Intent intent = new Intent(this, KioskTappActivity.class);

                // Both flags are cleared on the Tab object before it is put into the intent.
                tapp.setInjectHeader(false);
                tapp.setUrlLoaded(false);

                intent.putExtra("INTENT_EXTRA_TAPP", tapp);
                startActivity(intent);
            }
        }
    }

    /**
     * After any data update it refreshes the audio button and footer on the UI thread, stores the
     * push registration outcome for All and PushRegistration updates, and 200 ms later offers the
     * check-in dialog if the app is in the foreground.
     */
    @Subscribe
    public void onSlitteDataDownloadComplete(OnUpdateCompleteEvent _event)
    {
        Logger.enter();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                checkAudioButtonState();
                updateFooter();
            }
        });

        switch (_event.getDataType())
        {
        // All falls through to PushRegistration, so a full update also records the push outcome.
        case All:
        case PushRegistration:
            if (_event.isSuccess())
            {
                StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.DONE);
            }
            else
            {
                // A failed update marks registration for another attempt in usePush.
                StaticMethods.setC2DMStatusInPrefs(SlitteApp.getAppContext(), C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN);
            }
            break;
        default:
            break;
        }

        m_handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Check if app is in foreground
                if (SlitteApp.isActivityInForground())
                {
                    showCheckinDialog();
                }
            }
        }, 200);
    }

    /**
     * Returns null without an adapter, "0" when the adapter has no tapp for the current id, and
     * the tapp's name otherwise.
     */
    private String getCurrentTabName()
    {
        String strTabName = null;
        if (nListViewAdapter != null) {
            NLevelAdapter.TappChooseResult tChooseResult = nListViewAdapter.getTappByTappId(m_navigationManager.getCurrentTappId());
            Tab tapp = tChooseResult != null ? tChooseResult.getTapp() : null;

            strTabName = tapp != null ? tapp.getName() : "0";
        }
        return strTabName;
    }

    /**
     * Shows the checkin dialog if it was not shown since 6 o'clock today, a checkin notice is set and the current user is a
     * normal user.
     */
    private void showCheckinDialog()
    {
        // A missing preference reads as 0, which is always before the cutoff, so the dialog
        // qualifies on first use.
        long lTimeStamp = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW", 0L);

        Time tStamp = new Time();
        tStamp.set(lTimeStamp);

        Time tNow = new Time();
        tNow.set(System.currentTimeMillis());
        // Only the hour is replaced, so the cutoff is today at 6 with the current minutes and
        // seconds; at 14:25:10 it is 06:25:10. A dialog last shown yesterday qualifies, one shown
        // today at 07:00 does not, and before 6 the cutoff is later today, so anything shown
        // earlier today still qualifies.
        tNow.hour = 6;
        tNow.normalize(true);

        if (tStamp.before(tNow) && m_userMode == Globals.eUserModes.User && SettingsManager.getINSTANCE().getCheckInNotice() != null
                && !TextUtils.isEmpty(SettingsManager.getINSTANCE().getCheckInNotice()))
        {
            // The timestamp is stored only when the callback reports true, so a false result lets
            // a later download offer the dialog again.
            checkPlacesCheckinVisibilty(new IValueCallback<Boolean>()
            {

                @Override
                public void callback(Boolean Value)
                {
                    if (Value)
                    {
                        // Store new timestamp
                        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_LAST_CHECKIN_DIALOG_SHOW",
                                System.currentTimeMillis());

                        DialogManager.show(SlitteActivity.this, null, SettingsManager.getINSTANCE().getCheckInNotice(), "CheckIn",
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Check-in goes through LoginManager with this activity's
                                        // callback manager.
                                        LoginManager.getInstance().checkin(SlitteActivity.this, SlitteActivity.this.getCallbackManager());
                                    }
                                }, SlitteApp.getAppContext().getString(R.string.cancel), null, false);
                    }
                }
            });
        }
    }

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
							.ofInt(new HeightProperty(), finalHeight);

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

    /*
     * Routes NFC tags, a selfie-triggered screenshot sequence, audio-stream button state, file-chooser
     * callbacks and post-login refreshes for the main screen, with events arriving through Otto
     * @Subscribe handlers on the app's EventBus. An NFC event is checked against the visible location
     * web view first and the current NewURLFragment's web view second, then goes to a recognition
     * service, an RFID callback or a person-ID account lookup that posts notifications and
     * OnProCardEvent. The shared m_handler runs all timed steps: the screenshot chain, the check-in
     * dialog and the login refresh.
     */

    /**
     * Person-ID variant: it acts only when the current fragment is a NewURLFragment whose web view
     * has NFC enabled, then returns true. The account lookup runs on the calling thread; only the
     * notification and event posting move to the UI thread. With a null ID or any other fragment
     * it returns false and posts nothing.
     */
    private boolean checkIntentAndInitNewCard(String _personID, int _tan) {
        if ( _personID != null) {
           Fragment lastFragment = BaseNavigationManager.getINSTANCE().getCurrentFragment();
            if ( lastFragment instanceof NewURLFragment && ((NewURLFragment)lastFragment).getWebView() != null && ((NewURLFragment)lastFragment).getWebView().isNFCEnabled()  ) {
                Logger.e("PersonID ID:" +_personID);
                final Account account = AccountManager.getInstance().loadAccountForPersonId(_personID);
                runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        // A null account still reaches OnProCardEvent below, so subscribers must
                        // handle a card that matched no account.
                        if( account == null ) {
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString( R.string.no_account_with_this_card_found)));
                        }
                        else {
                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format( SlitteApp.getAppContext().getString( R.string.this_card_with_is_reconized), "" + account.getPersonId() ) ));
                        }
                        EventBus.getInstance().post(new OnProCardEvent(account));
                    }
                });

                return true;
            }
        }
        return false;
    }

    /**
     * Intent variant, given the fragment to test rather than reading it from the navigation
     * manager. When _onlyNotification is true it neither vibrates nor posts OnProCardEvent and
     * only shows the recognized or not-found notification. It returns true only for an NFC
     * discovery action on an NFC-enabled NewURLFragment web view.
     */
    private boolean checkIntentAndInitNewCard(Intent _intent, final boolean _onlyNotification, Fragment fragment) {
        Logger.enter();

        if (_intent != null) {

            if ( fragment instanceof NewURLFragment && ((NewURLFragment)fragment).getWebView() != null && ((NewURLFragment)fragment).getWebView().isNFCEnabled() ) {
                // Check if our intent is for NFC
                String strIntentAction = _intent.getAction();
                // Any other action, such as a plain launch intent, falls through to false, so
                // callers can pass whatever intent they hold.
                if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_TAG_DISCOVERED.equals(strIntentAction)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strIntentAction)) {

                    if (!_onlyNotification) {
                        // Get a Vibrator object to..
                        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

                        // ..vibrate twice
                        long[] pattern = {0, 150, 100, 150, 100};
                        // Pattern {0, 150, 100, 150, 100} means no initial delay, buzz 150 ms,
                        // pause 100 ms, buzz 150 ms, pause 100 ms, giving two short pulses; -1
                        // plays it once without repeating.
                        vibrator.vibrate(pattern, -1);
                    }

                    NFCReader nfcReader = new NFCReader();
                    // The tag ID read here keys the account lookup below; the lookup, like the
                    // person-ID variant, runs before switching to the UI thread.
                    final String strRfId = nfcReader.getDataFromIntent(_intent);
                    Logger.e("NFC ID:" + strRfId);

                    final Account account = AccountManager.getInstance().loadAccountForRFID(strRfId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (account == null) {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(SlitteApp.getAppContext().getString(R.string.no_account_with_this_card_found)));
                            }
                            else {
                                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(String.format(SlitteApp.getAppContext().getString(R.string.this_card_with_is_reconized), "" + account.getPersonId())));
                            }

                            // The notification is always shown, but only a full scan hands the
                            // account to OnProCardEvent subscribers.
                            if (!_onlyNotification) {
                                EventBus.getInstance().post(new OnProCardEvent(account));
                            }
                        }
                    });

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The current fragment is captured on the posting thread before the work moves to a background
     * task, so a page change during processing does not alter which fragment is checked. Within
     * one web view, recognition mode wins and returns at once; otherwise the RFID callback and the
     * person-ID callback can both fire for the same tag.
     */
    @Subscribe
    public void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event) {
        final Fragment f = m_navigationManager.getCurrentFragment();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                // The location-site web view has priority only while its container is on screen;
                // otherwise the current NewURLFragment's web view is checked.
                if (webviewChaynsSite != null && vChaynsSite != null && vChaynsSite.isShown()) {
                    // Recognition mode hands the raw intent, the page's interval and its vibrate
                    // flag to NFCRecognitionCheckService and stops here, so no callback fires for
                    // this tag.
                    if(webviewChaynsSite.isNFCRecognitionOn()) {
                        Intent intent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                        intent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                        intent.putExtra("INTENT_EXTRA_INTERVAL", webviewChaynsSite.getChaynsCalls().getNFCRecognitionInterval());
                        intent.putExtra("INTENT_EXTRA_VIBRATE",webviewChaynsSite.getChaynsCalls().getNFCRecognitionVibrate());
                        SlitteApp.getAppContext().startService(intent);
                        setIntent(null);
                        return;
                    }
                    // There is no return after this branch, so a page with both callbacks enabled
                    // gets the RFID event and then the person-ID lookup.
                    if (webviewChaynsSite.isNFCRfidCallbackOn()) {
                        String rfid = NFCManager.getInstance().getRFID(_event.getIntent(),true);
                        EventBus.getInstance().post(new OnProCardEvent(rfid));
                    }


                    if ( webviewChaynsSite.isNFCPersonIDCallbackOn() ) {
                        // Full mode, so the device vibrates and OnProCardEvent is posted with the
                        // looked-up account.
                        checkIntentAndInitNewCard(_event.getIntent(),false, f);
                        setIntent( null );
                        return;
                    }
                    setIntent(null);
                }
                else {
                    // Fallback path: same priority order as above, applied to the current
                    // fragment's web view.
                    if ( f instanceof  NewURLFragment) {
                        NewURLFragment urlFragment = (NewURLFragment)f;
                        if(urlFragment.getWebView()!=null) {
                            if (urlFragment.getWebView().isNFCRecognitionOn()) {
                                Intent intent = new Intent(SlitteApp.getAppContext(), NFCRecognitionCheckService.class);
                                intent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
                                intent.putExtra("INTENT_EXTRA_INTERVAL", urlFragment.getWebView().getChaynsCalls().getNFCRecognitionInterval());
                                intent.putExtra("INTENT_EXTRA_VIBRATE", urlFragment.getWebView().getChaynsCalls().getNFCRecognitionVibrate());
                                SlitteApp.getAppContext().startService(intent);
                                setIntent(null);
                                return;
                            }
                            if (urlFragment.getWebView().isNFCRfidCallbackOn()) {
                                String rfid = NFCManager.getInstance().getRFID(_event.getIntent(), true);
                                EventBus.getInstance().post(new OnProCardEvent(rfid));
                            }
                            if (((NewURLFragment) f).getWebView().isNFCPersonIDCallbackOn()) {
                                checkIntentAndInitNewCard(_event.getIntent(), false, f);
                                setIntent(null);
                                return;
                            }

                        }
                        // Cleared even when the fragment's web view is null, so a stale NFC intent
                        // is not handled again.
                        setIntent(null);
                    }
                }
                // Reached only when no recognition or person-ID branch returned early;
                // setIntent(null) follows in every path.
                if(!checkIntentAndInitNewCard(_event.getIntent(),true, null)){}
                setIntent(null);
            }
        });
    }

    @Override
    public void onNewIntent(Intent _intent) {
        Logger.enter();
        // Stored before super.onNewIntent so getIntent() below and in later handlers returns this
        // intent rather than the launch intent.
        setIntent(_intent);
        super.onNewIntent(_intent);

        // For the splash notification action, a type extra matching this literal (ignoring case)
        // is removed so later reads of getIntent() no longer see it.
        if ( _intent != null  && getIntent() != null && getIntent().getAction() != null  && getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") && getIntent().hasExtra("type") ) {
            if( getIntent().getStringExtra("type").equalsIgnoreCase("IntercomNoti")) {
                getIntent().removeExtra("type");
            }
        }
    }

    /**
     * Each event raises the counter and schedules a check 5 seconds later. For example, the first
     * event sets 1 and its check does nothing; a second event sets 2 and the next check to run
     * sets 3 and starts screenshots. After that the counter stays at 3 and further events do
     * nothing.
     */
    @Subscribe
    public void onTakeASelfie(OnTakeASelfie _event) {
        Logger.enter();
        if (m_takeASelfieEventFired < 2) {
            m_takeASelfieEventFired++;
        }

        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_takeASelfieEventFired == 2) {
                    m_takeASelfieEventFired = 3;
                    takeScreenshots();
                }
            }
        }, 5000);
    }

    /**
     * Take 2 screenshots and show once the settings menu
     */
    private void takeScreenshots() {
        Logger.enter();
        // Timeline from the call: screenshot 1 at 1 s, end drawer opened at 3 s, screenshot 2 and
        // the preferences screen at 8 s; the nested delays are relative to the 1 s runnable.
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                takeScreenshot(1);
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Wrapped in runOnUiThread so the drawer is opened on the UI
                                // thread.
                                m_DrawerLayout.openDrawer(Gravity.END);
                            }
                        });
                    }
                }, 2000);
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takeScreenshot(2);
                        // Starting the preferences activity right after screenshot 2 means the
                        // second capture shows the open drawer, not the settings screen.
                        startActivity(new Intent(SlitteActivity.this, SlittePreferenceActivity.class));
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
                    }
                }, 7000);
            }
        }, 1000);
    }

    /**
     * Make a screenshot
     */
    private void takeScreenshot(int _iPictureCounter) {
        // Writes two PNGs for the given counter: the plain root-view capture, and a composite with
        // a button-bar image drawn below the capture and scaled to a fixed size.
        Logger.enter();

        // The emulator writes to a shared screenshot folder; devices write to the external storage
        // root.
        String rootDir = "/sdcard/";
        if (SlitteApp.isEmulator()) {
            rootDir = "/mnt/shared/Screenshots/";
        }

        // First take normal screenshot
        View view = m_navigationManager.getRootView();
        // A black background makes transparent areas render black in the drawing cache instead of
        // showing through.
        view.setBackgroundColor(Color.BLACK);
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = view.getDrawingCache();

        String strLocationName = SlitteApp.getAppContext().getString(R.string.location_name);
        // The localized location name is cleaned by the shared helper before being used as a file
        // name; with counter 1 the files end in "-1.png" and "-1_amazon.png".
        strLocationName = StaticMethods.removeInvalidCharsForScreenshots(strLocationName);

        File file = new File(rootDir + strLocationName + "-" + _iPictureCounter + ".png");
        try {
            file.createNewFile();
            try (FileOutputStream ostream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Then create special amazon screenshot
        Bitmap bmWithoutButtonBar = view.getDrawingCache();

        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so the composite canvas is the full physical
        // screen, larger than the captured view.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        // Load the button bar image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling density scaling keeps the button-bar drawable at its stored pixel size, so it
        // lines up with the raw capture.
        options.inScaled = false;
        Bitmap bmButtonBar = BitmapFactory.decodeResource(getResources(), R.drawable.buttonbar, options);

        // Create background for our final screen. We use the same width and height that
        // we got from the WindowManager
        Bitmap bmOverlay = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmOverlay, new Matrix(), null);

        // Draw the screenshot onto the target background image
        canvas.drawBitmap(bmWithoutButtonBar, 0, 0, null);

        // Draw the Footer buttons onto our background
        Rect srcRect = new Rect(0, 0, bmButtonBar.getWidth(), bmButtonBar.getHeight());
        Rect dstRect = new Rect(srcRect);
        // Offsetting by the capture height places the bar directly below the screenshot, at the
        // same position a system bar takes on the real screen.
        dstRect.offset(0, bmWithoutButtonBar.getHeight());
        canvas.drawBitmap(bmButtonBar, srcRect, dstRect, null);

        // Resize to the size which amazon wants (480x800)
        Bitmap finalResized = Bitmap.createScaledBitmap(bmOverlay, 480, 800, true);

        File amazonfile = new File(rootDir + strLocationName + "-" + _iPictureCounter + "_amazon.png");
        try {
            amazonfile.createNewFile();
            try (FileOutputStream ostream = new FileOutputStream(amazonfile)) {
                finalResized.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        finalResized.recycle();
        bmButtonBar.recycle();
        bmOverlay.recycle();
        bmWithoutButtonBar.recycle();
        bitmap.recycle();
        // Turning the drawing cache off after the bitmaps are used lets the view drop its cached
        // bitmap.
        view.setDrawingCacheEnabled(false);

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(SlitteApp.getAppContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Logger.i("ExternalStorage", "Scanned " + path + ":");
                Logger.i("ExternalStorage", "-> uri=" + uri);
            }
        });

    }

    @Subscribe
    public void onAudioStreamStatusChange(final OnAudioStreamStatusChangedEvent _event) {
        // The global playing flag is updated first, on the posting thread, because
        // checkAudioButtonState and handleAudioStream read it.
        SlitteApp.setIsPlayStream(_event.isIsPlaying());

        if (m_miPlayStream != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_event.isIsPlaying()) {
                        m_miPlayStream.setImageResource(R.drawable.ic_action_stop_stream);
                    } else {
                        m_miPlayStream.setImageResource(R.drawable.ic_action_play_stream);
                    }

                    // Re-evaluated after each status change so a stream that starts while
                    // Wi-Fi-only playback lacks Wi-Fi is stopped again.
                    checkAudioButtonState();
                }
            });
        }
    }

    /**
     * Only stores the page's upload callback and camera image URI; nothing is sent until a later
     * result uses these fields.
     */
    @Subscribe
    public void OnFileChooserEvent(OnFileChooserEvent _event) {
        Logger.enter();
        m_uploadMessage = _event.getUploadMessage();
        m_uploadImageUri = _event.getImageUri();
    }

    /**
     * Decides whether the play button may show and playback is allowed, saving the decision in
     * PREF_PLAYBACK_BUTTON_VISIBLE. It returns true only when a stream URL exists and either
     * Wi-Fi-only playback is off or Wi-Fi is connected. For example, with a URL set, Wi-Fi-only on
     * and mobile data only, the button is hidden, any playing stream is stopped, and the result is
     * false.
     */
    private boolean checkAudioButtonState() {

        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi interface is checked, so a mobile-data connection does not count as
        // connected here.
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // An empty stream URL hides the button whatever the network state, and no stop request is
        // sent.
        if (TextUtils.isEmpty(SettingsManager.getINSTANCE().getStreamURL())) {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }
        } else if (Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_ONLY_ON_WIFI", false) && !networkInfo.isConnected()) {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", false);
                m_miPlayStream.setVisibility(View.GONE);
            }

            // Stopping goes through the service with the stop action; the status event it triggers
            // then updates the icon.
            if (SlitteApp.isPlayStream()) {
                Intent intent = new Intent(this, AudioStreamService.class);
                intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                startService(intent);
            }
        } else {
            if (m_miPlayStream != null) {
                Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
                m_miPlayStream.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return false;
    }

    /**
     * Toggles playback: the button is made visible first and checkAudioButtonState may hide it
     * again, then start or stop is chosen from the current global playing flag.
     */
    private void handleAudioStream() {
        Logger.enter();

        if (m_miPlayStream != null) {
            Preferences.setPreference(SlitteApp.getAppContext(), "PREF_PLAYBACK_BUTTON_VISIBLE", true);
            m_miPlayStream.setVisibility(View.VISIBLE);
        }

        if (checkAudioButtonState()) {
            final String strUrl = SettingsManager.getINSTANCE().getStreamURL();
            if (!TextUtils.isEmpty(strUrl)) {
                final Intent intent = new Intent(this, AudioStreamService.class);

                if (SlitteApp.isPlayStream()) {
                    intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
                } else {
                    intent.setAction("com.Renrivo.android.slitte.START_STREAM");
                }

                // The URL is sent with both actions, so the service always gets it whichever
                // action is chosen.
                intent.putExtra("INTENT_EXTRA_STREAM_URL", strUrl);
                startService(intent);
            }
        }
    }

    @Subscribe
    public void onNFCEvent(OnNFCEvent _event) {
        if (_event.isActivate()) {

        }
    }

    /**
     * On success it downloads the profile picture when logged in through Facebook, then refreshes
     * the action bar, bottom navigation, drawer and first tapp after 200 ms. The check-in dialog
     * is scheduled whether or not login succeeded.
     */
    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent _event) {
        Logger.enter();

        if (_event.isSuccess()) {
            // Download the Facebook profile image
            if (LoginManager.getInstance().isFBLoggedIn()) {
                InputStream is = null;
                try {
                    URL url = new URL(LoginManager.getInstance().getFacebookProfilePicture());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = urlConnection.getInputStream();
                        // A 5 KB buffer (5 * 1024 bytes) wraps the HTTP stream before it is handed
                        // to the file writer.
                        BufferedInputStream inStream = new BufferedInputStream(is, 5 * 1024);
                        // The image is saved under a temporary name and renamed only if the save
                        // succeeded; with the short-circuit &&, OnUserImageChanged is posted only
                        // when both steps return true, so a failed download leaves the previous
                        // image in place.
                        if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), inStream) && FileManager.renameFile(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                            EventBus.getInstance().post(new OnUserImageChanged(true));
                        }


                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Closing happens in finally so the stream is released even when saving
                    // throws.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The refresh goes through runOnUiThread and then a 200 ms delay, so the views are
            // changed on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            m_actionBarManager.onChaynsIDAreaUpdateEvent(null);
                            if(bottomNavigationView != null && bottomNavigationView.getMenu().size() > 0){
                                // The menu is cleared and the tab list set to null only when items
                                // exist, so setBottomNavigationItems rebuilds the tabs for the new
                                // session.
                                bottomNavigationView.getMenu().clear();
                                currentBottomTabs = null;
                            }
                            m_DrawerLayout.closeDrawer(Gravity.RIGHT);
                            // Selecting the first tapp with the FIRSTTAPP type returns the user to
                            // the start page after login.
                            onSelectTabEvent(new OnSelectTapEvent(firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
                            setBottomNavigationItems();
                        }
                    }, 200);
                }
            });
        }
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown only while the app is in the foreground when the 200 ms
                // delay ends.
                if (SlitteApp.isActivityInForground()) {
                    showCheckinDialog();
                }
            }
        }, 200);
    }

    /*
     * Main screen that reacts to app-wide bus events such as logout, network changes, update notices,
     * ID-area updates and play/pause requests. It hands page work to the shared BaseNavigationManager,
     * builds the side-menu footer, and switches between user and admin mode by changing UAC group 1.
     * Bus handlers may run off the UI thread, so every view change is sent through runOnUiThread or
     * View.post. Shared state includes m_userMode, the two snackbar dismissal flags, the footer that
     * is built once, and the icon layout params that the two Property classes read and write.
     */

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
                if (SlitteApp.getUACGroups().get(j).getGroupID() == 1 && SlitteApp.getUACGroups().get(j).isActive() != _on) {

                    found = true;

                    // Flipping a state that differed from _on always gives _on, so _on keeps its
                    // value after this step.
                    if (!SlitteApp.getUACGroups().get(j).isActive())
                        _on = true;
                    else
                        _on = false;

                    SlitteApp.getUACGroups().get(j).setActive(_on);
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
                if (SlitteApp.getUACGroups().get(j).getGroupID() == 1) {
                    SlitteApp.getUACGroups().get(j).setActive(false);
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

    /*
     * Hosts the app's main screen, with a drawer list of tapps, bottom navigation and an animated app
     * icon, and turns selection and tab-change events into navigation. SelectTabTask resolves an
     * OnSelectTapEvent to a tapp on a background thread through the NLevelAdapter lookups and updates
     * TabManager's current tapp ID, its timestamp and the lastTapps history. Its onPostExecute then
     * hands the tapp to the navigation manager after a delay, or parks the event while the activity is
     * paused. TabsChangedTask reloads tab groups and makes sure something is selected. The broadcast
     * receiver turns push messages into notifications and data requests, and StopAppTask stops audio
     * once the app leaves the foreground.
     */

    /**
     * Task für den Tabwechsel
     */
    private static class SelectTabTask extends AsyncTask<Void, Void, NLevelAdapter.TappChooseResult> {
        private WeakReference<SlitteActivity> activityReference;
        /**
         * Selection request; if it or its type is null, doInBackground returns null at once.
         */
        OnSelectTapEvent _event;

        SelectTabTask(SlitteActivity context, OnSelectTapEvent event) {
            activityReference = new WeakReference<>(context);
            _event = event;
        }


        /**
         * Resolves the tapp and updates TabManager state off the UI thread. It returns a result
         * only when onPostExecute should navigate in place; it returns null when nothing matched
         * or when the work was finished here (exclusive view, sub-tapp in WebActivity).
         */
        @Override
        protected NLevelAdapter.TappChooseResult doInBackground(Void... params) {
            NLevelAdapter.TappChooseResult choice = null;
            if (_event == null || _event.getType() == null)
                return null;

            TabManager.getINSTANCE().checkSubTapps();
            // Each event type uses one adapter lookup; FIRSTTAPP leaves choice null when
            // nListViewAdapter is null.
            switch (_event.getType()) {
                case NAME:
                    choice = getInstance().nListViewAdapter.getTappByName(_event.getName());
                    break;
                case TEXT:
                    choice = getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                    break;
                case TAPPID:
                    choice = getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                    break;
                case FIRSTTAPP:
                    if (getInstance().nListViewAdapter != null)
                        choice = getInstance().nListViewAdapter.getFirstTapp(_event.getTappID());
                    break;
                case POSITION:
                    choice = getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), _event.isOnlyNormalTapp());
                    break;
                // UNKNOWN tries the lookups in a fixed order (tapp ID, name, show name, then
                // position limited to normal tapps) and stops at the first non-null result.
                case UNKNOWN:
                    choice = getInstance().nListViewAdapter.getTappByTappId(_event.getTappID());
                    if (choice == null)
                        choice = getInstance().nListViewAdapter.getTappByName(_event.getName());
                    if (choice == null)
                        choice = getInstance().nListViewAdapter.getTappByShowName(_event.getText());
                    if (choice == null)
                        choice = getInstance().nListViewAdapter.getTappByPosition(_event.getPosition(), true);
                    break;
            }
            System.out.println("TappId: " + _event.getTappID());

            // Unless the event forbids a default, the fallback is the first tapp in the group
            // whose ID is read from R.integer.general_group_tappid; if that tapp carries a
            // sub-tapp, the sub-tapp becomes current and is marked selected.
            if (choice == null && !_event.isNoDefaultSelect()) {
                int generalGroupTappID = SlitteApp.getAppContext().getResources().getInteger(R.integer.general_group_tappid);
                choice = new NLevelAdapter.TappChooseResult(TabManager.getINSTANCE().findFirstTappInGroup(generalGroupTappID));
                if (choice.getTapp() != null && choice.getTapp().getSubTapp() != null) {
                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                    TabManager.getINSTANCE().setCurrentTappId(choice.getTapp().getSubTapp().getTappID());
                    choice.getTapp().getSubTapp().setSelected(true);
                }
            }
            // No match, or a default without a tapp, ends here, and onPostExecute then does
            // nothing.
            if (choice == null || choice.getTapp() == null)
                return null;

            if (choice != null) {
                // Non-empty params replace any URL parameters stored for the chosen tapp's ID;
                // null or empty params leave the stored ones as they are.
                if (!TextUtils.isEmpty(_event.getParams())) {
                    SlitteApp.removeTappURLParam(choice.getTapp().getTappID());
                    SlitteApp.addTappURLParam(choice.getTapp().getTappID(), _event.getParams());
                }
                // ID of the previously current tapp, read before the code below overwrites it.
                int currentTappID = TabManager.getINSTANCE().getCurrentTappId();
                if (choice.getTapp() != null) {
                    if (currentTappID != 0) {
                        // Logs how long the previous tapp was shown as now minus its selection
                        // time: selected at 10000 ms and left at 25000 ms logs 15000. Skipped when
                        // no tapp was current (ID 0).
                        LoggingManager.getINSTANCE().log(new BaseBuilder<>(String.class, LogLevel.INFORMATION, System.currentTimeMillis() - TabManager.getINSTANCE().getCurrentTappSelected(), currentTappID));
                    }
                    // Events flagged as coming from history do not push onto lastTapps; other
                    // events push the previous ID, even when it is 0.
                    if (!_event.isSelectFromHistory()) {
                        synchronized (getInstance().lastTapps) {
                            getInstance().lastTapps.add(currentTappID);
                        }
                    }
                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                    TabManager.getINSTANCE().setCurrentTappId(choice.getTapp().getTappID());
                    // When the tapp carries a sub-tapp, the sub-tapp's ID replaces the tapp ID
                    // just made current, and the sub-tapp is marked selected.
                    if (choice.getTapp().getSubTapp() != null) {
                        TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                        TabManager.getINSTANCE().setCurrentTappId(choice.getTapp().getSubTapp().getTappID());
                        choice.getTapp().getSubTapp().setSelected(true);
                    }

                }

                // A tapp with ID -500 and non-null text starts a LoginManager login; it is
                // returned, but onPostExecute stops before navigating for this ID.
                if (choice.getTapp() != null && (choice.getTapp().getText() != null && choice.getTapp().getTappID() == -500)) {
                    LoginManager.getInstance().login(getInstance(), false);
                    return choice;
                }
                // The navigation manager opens exclusive view from this background thread, and
                // only the drawer close is posted to the UI thread; control then falls through to
                // return null, so onPostExecute does not navigate.
                if (choice.getTapp().getLayoutOptions().getViewMode() == LayoutOptions.ViewModes.EXCLUSIVE) {
                    getInstance().m_navigationManager.startExclusiveView(getInstance(), choice.getTapp());
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().m_DrawerLayout.closeDrawers();
                        }
                    });
                } else if (choice.getTapp() instanceof SubTapp) {
                    // A sub-tapp opens in WebActivity: its first parent ID must exist and is
                    // selected through a new TAPPID event, then the sub-tapp is made current, and
                    // null stops in-place navigation.
                    final SubTapp subTapp = (SubTapp) choice.getTapp();

                    EventBus.getInstance().post(new OnSelectTapEvent(subTapp.getParentTappID().get(0), null, OnSelectTapEvent.TapEventType.TAPPID, false));
                    Intent intent = new Intent(SlitteApp.getAppContext(), WebActivity.class);
                    intent.putExtra("INTENT_EXTRA_TAPP", subTapp);
                    getInstance().startActivity(intent);
                    TabManager.getINSTANCE().setCurrentTappSelected(System.currentTimeMillis());
                    TabManager.getINSTANCE().setCurrentTappId(subTapp.getTappID());
                    return null;
                } else {
                    return choice;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final NLevelAdapter.TappChooseResult tapp) {
            if (tapp != null) {
                // The drawer is closed first when the event asks for it.
                if (_event != null && _event.isMenuForceClose()) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            getInstance().m_DrawerLayout.closeDrawers();
                        }
                    });
                }

                if (tapp.getTapp().getTappID() == -500)
                    return;
                // Navigation waits 200 ms on m_handler. Inside, a further 250 ms timer (about 450
                // ms in total) hides vChaynsSite, while the selection itself runs at 200 ms, or is
                // stored in m_outStandingTappSelectEvent if the activity is paused by then.
                getInstance().m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A Handler created without arguments binds to the current thread's
                        // looper, here the one running m_handler's callbacks.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getInstance().vChaynsSite != null && (getInstance().rlChaynsContent != null && tapp.getTapp().getTappID() != getInstance().firstTappId)) {
                                    getInstance().vChaynsSite.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 250);

                        if (getInstance().m_activityPaused) {
                            getInstance().m_outStandingTappSelectEvent = _event;
                        } else {
                            // Both the navigation manager and TabManager are told of the
                            // selection, with the event's params and its UI-chosen flag.
                            getInstance().m_navigationManager.selectTapp(tapp.getTapp(), _event.getParams(), _event.isUiChoosen());
                            TabManager.getINSTANCE().selectTapp(tapp.getTapp());
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * TabsChangedTask ist der Task zum laden der Tabs
     */
    private static class TabsChangedTask extends AsyncTask<Void, Void, ArrayList<TabGroup>> {
        private WeakReference<SlitteActivity> activityReference;
        /**
         * Event may be null; every use below checks it.
         */
        OnTabsChangedEvent _event;

        TabsChangedTask(SlitteActivity context, OnTabsChangedEvent event) {
            activityReference = new WeakReference<>(context);
            _event = event;
        }

        @Override
        protected ArrayList<TabGroup> doInBackground(Void... params) {
            SubTappManager.getINSTANCE().checkSubTapps();
            AppCacheManager.getINSTANCE().checkCache();
            ArrayList<TabGroup> alAllTabs = TabManager.getINSTANCE().getTabGroups();
            if (alAllTabs == null || alAllTabs.size() == 0)
                alAllTabs = null;

            return alAllTabs;
        }


        @Override
        protected void onPostExecute(final ArrayList<TabGroup> tabs) {
            // Does nothing while paused or when there are no groups.
            if (getInstance().m_activityPaused || tabs == null || tabs.size() == 0)
                return;

            // Current tab name, captured before loadTabs rebuilds the list so it can be selected
            // again below.
            String strTabName = getInstance().getCurrentTabName();
            getInstance().loadTabs();
            if (getInstance().locationID != 378) {
                getInstance().setBottomNavigationItems();
            }

            // An empty bottom menu and a missing current tapp (ID 0 or below) each send a
            // FIRSTTAPP selection for firstTappId, so one reload can send two.
            if (getInstance().bottomNavigationView.getMenu().size() <= 0) {
                getInstance().onSelectTabEvent(new OnSelectTapEvent(getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            int tabId = TabManager.getINSTANCE().getCurrentTappId();

            if (tabId <= 0) {
                getInstance().onSelectTabEvent(new OnSelectTapEvent(getInstance().firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false));
            }

            if (getInstance().m_userMode == Globals.eUserModes.Admin) {
                if (!SlitteApp.isInUACGroup(1))
                    getInstance().toggleUserMode();
            }

            // A change limited to the left menu selects the captured name again through an UNKNOWN
            // lookup and skips the delayed block.
            if (_event != null && _event.isOnlyLeftMenuChange()) {
                getInstance().onSelectTabEvent(new OnSelectTapEvent(strTabName, null, OnSelectTapEvent.TapEventType.UNKNOWN));
            } else {
                // Otherwise, after 200 ms the progress bar is hidden, a selection may follow, and
                // when the event asks for it the drawer opens on the end side 300 ms later.
                getInstance().m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        getInstance().hideProgressBar();

                        if (!getInstance().m_activityPaused) {
                            String strTabName = getInstance().getCurrentTabName();

                            // A selection is made here only when the activity was started with the
                            // splash notification action; the event's tapp name, if set, wins over
                            // the current tab name.
                            if (getInstance().getIntent() != null && getInstance().getIntent().getAction() != null && getInstance().getIntent().getAction().equals("com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {

                                if (_event != null && _event.getTappName() != null)
                                    strTabName = _event.getTappName();

                                getInstance().onSelectTabEvent(new OnSelectTapEvent(strTabName, null, _event != null ? _event.forceCloseDrawer() : false));
                            }
                        }

                        if (_event != null && _event.forceShowDrawer()) {
                            getInstance().m_DrawerLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getInstance().m_DrawerLayout.openDrawer(Gravity.END);
                                }
                            }, 300);
                        }
                    }
                }, 200);
            }
        }
    }

    public class SlitteBroadcastReceiver extends BroadcastReceiver {

        /**
         * Moves all work to TaskExecutor and posts UI effects back through m_handler; only
         * broadcast_input_intent actions are handled.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {

            Logger.enter();
            TaskExecutor.executeAsynchronous(new Runnable() {

                @Override
                public void run() {
                    if (intent.getAction().equals("com.Renrivo.android.slitte.broadcast_input_intent")) {
                        // The extra holds an eRequestCodes ordinal; when it is absent, Unknown's
                        // ordinal is used.
                        Globals.eRequestCodes eRequestCode = Globals.eRequestCodes.values()[intent.getIntExtra("requestcode", Globals.eRequestCodes.Unknown.ordinal())];
                        Logger.i("Broadcast-Request: " + eRequestCode.name());
                        if (eRequestCode == Globals.eRequestCodes.PushMessage) {
                            final String strMessage = intent.getStringExtra("message");
                            String strType = intent.getStringExtra("type");
                            String strIgnoreTapps = intent.getStringExtra("ignoretapps");

                            if (strMessage != null && strType != null) {

                                String[] straIgnoreTapps = null;
                                boolean showPush = true;

                                // ignoretapps is a semicolon-separated list. The push is
                                // suppressed when any entry matches, ignoring case, the current
                                // tapp's name, text or numeric ID; "news;42" hides it while tapp
                                // 42 is open. The check runs only when tabsListView is set.
                                if (strIgnoreTapps != null)
                                    straIgnoreTapps = strIgnoreTapps.split(";");

                                if (straIgnoreTapps != null && straIgnoreTapps.length > 0) {
                                    if (SlitteActivity.this.tabsListView != null) {
                                        Tab currentSelectedTapp = null;
                                        NLevelAdapter.TappChooseResult choice = SlitteActivity.this.nListViewAdapter.getTappByTappId(SlitteActivity.this.m_navigationManager.getCurrentTappId());
                                        if (choice != null)
                                            currentSelectedTapp = choice.getTapp();
                                        if (currentSelectedTapp != null) {
                                            for (String ignoreTapp : straIgnoreTapps) {
                                                if (ignoreTapp.equalsIgnoreCase(currentSelectedTapp.getName()) || ignoreTapp.equalsIgnoreCase(currentSelectedTapp.getText()) || ignoreTapp.equalsIgnoreCase("" + currentSelectedTapp.getTappID())) {
                                                    showPush = false;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                // Only the first semicolon-separated field of type decides. Types
                                // 1, 2, rss-Tapp, OrderNotification, GoalNoti and ShowTapp (any
                                // case) post the message as a notification event after 1.5 s,
                                // unless it is suppressed.
                                String[] straType = strType.split(";");
                                if ((straType[0].contains("OrderNotification") || straType[0].equals("1") || straType[0].contains("rss-Tapp") || straType[0].equals("2") || straType[0].equals("GoalNoti") || straType[0].equalsIgnoreCase("ShowTapp")) && showPush) {
                                    SlitteActivity.this.m_handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(strMessage));
                                        }
                                    }, 1500);
                                }
                                // Types 1, rss-Tapp and 3 also request a Ticker refresh from
                                // SlitteDataService, whether or not the message was suppressed.
                                if (straType[0].equals("1") || straType[0].contains("rss-Tapp")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (straType[0].equals("3")) {
                                    startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
                                } else if (straType[0].equals("PaymentNotification")) {
                                    try {
                                        // PaymentNotification with at least two fields shows a
                                        // fixed confirmation text, unless it is suppressed.
                                        if (straType.length >= 2 && showPush) {
                                            EventBus.getNotificationInstance().post(new OnShowNotificationEvent("Bestellung Abgeschickt."));
                                        }
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (eRequestCode == Globals.eRequestCodes.PushRegistration) {
                            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
                        }
                    }
                }
            });
        }
    }

    /**
     * Stops audio once the app is no longer in the foreground. Unless background playback is
     * enabled in preferences, STOP_STREAM is sent to AudioStreamService; AppStartAudioService is
     * stopped on every path that reaches the stop calls.
     */
    private static class StopAppTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<SlitteActivity> activityReference;

        StopAppTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();
            Intent intent = new Intent(SlitteApp.getAppContext(), AudioStreamService.class);
            intent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
            ActivityManager activityManager = (ActivityManager) SlitteApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // With no ActivityManager, the foreground check is skipped and the stop steps at the
            // end run.
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                // Without a process list the app is treated as backgrounded, but here STOP_STREAM
                // is sent only while a stream is playing.
                if (appProcesses == null) {
                    if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {

                        if (SlitteApp.isPlayStream())
                            SlitteApp.getAppContext().startService(intent);
                    }
                    SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
                    return null;
                }
                final String packageName = SlitteApp.getAppContext().getPackageName();
                // A foreground process with this package's name means the app is still visible, so
                // nothing is stopped.
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                        return null;
                    }
                }
            }
            if (!Preferences.getPreference(SlitteApp.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                SlitteApp.getAppContext().startService(intent);
            }
            SlitteApp.getAppContext().stopService(new Intent(SlitteApp.getAppContext(), AppStartAudioService.class));
            return null;
        }
    }

    /*
     * An activity that shows a site in a web view and reacts when the app leaves the foreground. A
     * background task checks whether the app's own process is still in the foreground; if not, it sets
     * app-wide flags to reload on return, allow a rate dialog and mark splash data as not fetched. The
     * web view client sends tel and mailto links to other apps, turns custom-prefix URLs into tab
     * selection events, loads http(s) in place and blocks every other scheme. The isRedirected flag is
     * shared between the client's callbacks, so only a load that finishes without an intercepted URL
     * hides the loading views and counts a visit.
     */

    /**
     * Static, so it holds no implicit reference to the activity, only a weak one.
     */
    private static class WentToBackgroundTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<SlitteActivity> activityReference;

        WentToBackgroundTask(SlitteActivity context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.enter();

            ActivityManager activityManager = (ActivityManager)SlitteApp.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // Without an ActivityManager the check is skipped and the flags below are still set.
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

                // A null process list returns early, leaving every flag unchanged.
                if (appProcesses == null) {
                    Logger.e("App Killed");
                    return null;
                }

                final String packageName = SlitteApp.getAppContext().getPackageName();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Both conditions must hold: the process must have foreground importance and
                    // its name must equal the package name exactly.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.equals(packageName)) {
                        Logger.e("App in Foreground");
                        return null;
                    }
                }
            }

            // Reached only when no matching foreground process was found or the ActivityManager
            // was missing.
            SlitteApp.setReloadOnForground(true);
            SlitteApp.setShowRateDialog(true);
            SlitteApp.setIsSplashscreenGetSlitteData(false);

            return null;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        /**
         * Set true on every intercepted URL and false when a page starts, so onPageFinished acts
         * only for a load with no interception after its start.
         */
        boolean isRedirected;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            isRedirected = true;
            // Checks run in order: tel, mailto, the custom prefix, then http(s); any other URL
            // returns true and is never loaded.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The To field is split on commas without trimming, so "a@x,b@y" gives two
                // recipients and "a@x, b@y" keeps a leading space on the second; null gives an
                // empty array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                        mt.getTo() == null ? new String[]{} : mt.getTo().split(","));
                emailIntent.putExtra(android.content.Intent.EXTRA_CC, mt.getCc() == null ? new String[]{}
                        : mt.getCc().split(",")); // optional
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mt.getSubject() == null ? ""
                        : mt.getSubject());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, mt.getBody() == null ? ""
                        : mt.getBody());
                view.getContext().startActivity(emailIntent);
                return true;
            } else if (url.startsWith("chayns-" + SlitteApp.getSiteID())) {
                // The out animation starts before the URL is parsed, even when the authority turns
                // out not to be selectTapp.
                SlitteActivity.this.vChaynsSite.startAnimation(SlitteActivity.this.chaynsSiteViewOutAnimation);

                Uri data = Uri.parse(url);
                String server = data.getAuthority();

                // The authority is compared ignoring case. The first parameter present wins:
                // InternalName, then ShowName, then TappID, then Position. The query value is
                // passed along and may be null.
                if (server != null && server.equalsIgnoreCase("selectTapp")) {
                    String queryParam = null;
                    if (data.getQueryParameter("query") != null) {
                        queryParam = data.getQueryParameter("query");
                    }
                    if (data.getQueryParameter("InternalName") != null) {
                        String internalName = data.getQueryParameter("InternalName");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(internalName, queryParam,
                                OnSelectTapEvent.TapEventType.NAME));
                    } else if (data.getQueryParameter("ShowName") != null) {
                        String showName = data.getQueryParameter("ShowName");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(showName, queryParam,
                                OnSelectTapEvent.TapEventType.TEXT));
                    } else if (data.getQueryParameter("TappID") != null) {
                        String strTappID = data.getQueryParameter("TappID");
                        // Stays -1 if parsing fails, so "abc" and "0" are both dropped by the
                        // check below.
                        int tappId = -1;
                        try {
                            tappId = Integer.parseInt(strTappID);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (tappId > 0) {
                            SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(tappId, queryParam,
                                    OnSelectTapEvent.TapEventType.TAPPID, false));
                        }
                    } else if (data.getQueryParameter("Position") != null) {
                        String position = data.getQueryParameter("Position");
                        SlitteActivity.this.onSelectTabEvent(new OnSelectTapEvent(position, queryParam,
                                OnSelectTapEvent.TapEventType.POSITION));
                    }
                }
                // Custom-prefix URLs are always consumed, even when no event was sent.
                return true;
            } else if ((url.startsWith("http://") || url.startsWith("https://"))) {
                // Returning false lets the web view load the page itself.
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isRedirected = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager.getInstance().getCookie("https://chayns.net");

            // Setting the flag back to true stops later finish callbacks from counting the same
            // load again.
            if (!isRedirected) {
                SlitteActivity.this.pbChaynsWebview.setVisibility(View.GONE);
                SlitteActivity.this.centerIcon.setVisibility(View.GONE);
                isRedirected = true;

                // The count starts from 0, so the first counted load stores 1.
                int noOfVisits = Preferences.getPreference(SlitteApp.getAppContext(), siteId, 0);
                noOfVisits++;

                Preferences.setPreference(SlitteApp.getAppContext(), siteId, noOfVisits);
            }

            // The refresh indicator is stopped on every finish, whether or not a visit was
            // counted.
            mySwipeRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // A certificate with a matching name can still be forged, so errors are never ignored
            handler.cancel();
        }
    }
}
