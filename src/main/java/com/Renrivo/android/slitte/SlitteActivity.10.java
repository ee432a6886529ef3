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
package com.Renrivo.android.slitte;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Property;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.log.sdk.LogLevel;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.TabGroup;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AppCacheManager;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AppStartAudioService;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Die Klasse ist die Hauptasktivity über welche auf alle Bereiche der App zugegriffen werden kann
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener {
    // Handler-Instanz für Threadübergreifende Aufrufen
    private Handler m_handler = null;

    /**
     * Liste aller Tabs welche im Adapter angezeit werden
     */
    public ListView tabsListView;

    /**
     * Der Drawerlayout, welcher den Adapter enthält
     */
    public DrawerLayout m_DrawerLayout;

    /**
     * Der Adapter welcher alle Items enthält
     */
    private NLevelAdapter nListViewAdapter = null;

    /**
     * Der Navigation Manager für die Navigation
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();

    /**
     * Zuletzt ausgewählte Tapps
     */
    private ArrayList<Integer> lastTapps;

    /**
     * Layouts für die Ansicht
     */
    private RelativeLayout rlChaynsContent;
    /**
     * Content view that is hidden 250 ms after a selection resolves, unless rlChaynsContent is
     * null or the chosen tapp is firstTappId.
     */
    private View vChaynsSite;

    private boolean login;
    /**
     * Tapp ID sent in FIRSTTAPP fallback events after a tab reload; choosing this tapp also keeps
     * vChaynsSite visible.
     */
    private int firstTappId;

    /**
     * If its menu is empty after a tab reload, a FIRSTTAPP selection is triggered.
     */
    private BottomNavigationView bottomNavigationView;
    private ImageView appIcon;
    /**
     * One shared reference that all three Property classes read and write; each get refreshes it
     * from appIcon before a set changes it.
     */
    private ViewGroup.MarginLayoutParams appIconParams;

    /**
     * While true, SelectTabTask parks its event instead of navigating, and TabsChangedTask drops
     * its result.
     */
    private boolean m_activityPaused = false;

    private ArrayList<TabGroup> alAllTabs;
    /**
     * Compared against 378 to decide whether bottom navigation items are rebuilt after a tab
     * reload.
     */
    private int locationID;
    /**
     * Holds the event whose navigation was due while the activity was paused; a later deferred
     * event overwrites it.
     */
    private OnSelectTapEvent m_outStandingTappSelectEvent;
    /**
     * Starts as User; after a tab reload, Admin mode is switched through toggleUserMode when the
     * user is not in UAC group 1.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Exposes appIcon's top margin as an Integer Property for animation; the View argument is
     * ignored and appIcon is always the target.
     */
    class TopMarginProperty extends Property<View, Integer> {

        public TopMarginProperty() {
            super(Integer.class, "topMargin");
        }

        /**
         * Requests a layout, re-reads appIcon's params into appIconParams and returns the current
         * top margin, so a following set works on fresh params.
         */
        public Integer get(View v) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.topMargin;
        }

        /**
         * Writes into the cached appIconParams, so it needs a prior get or some other assignment
         * of that field, or it throws NullPointerException; requestLayout applies the change.
         */
        public void set(View v, Integer value) {
            appIconParams.topMargin = value;
            appIcon.requestLayout();
        }
    }

    /**
     * Same get-refresh and set-write pattern as TopMarginProperty, applied to appIcon's bottom
     * margin.
     */
    class BottomMarginProperty extends Property<View, Integer> {

        public BottomMarginProperty() {
            super(Integer.class, "bottomMargin");
        }

        public Integer get(View v) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.bottomMargin;
        }

        public void set(View v, Integer value) {
            appIconParams.bottomMargin = value;
            appIcon.requestLayout();
        }
    }

    /**
     * Same pattern again for appIcon's layout width, which is given in pixels or as a LayoutParams
     * constant.
     */
    class WidthProperty extends Property<View, Integer> {

        public WidthProperty() {
            super(Integer.class, "iconWidth");
        }

        public Integer get(View v) {
            appIcon.requestLayout();
            appIconParams = (ViewGroup.MarginLayoutParams) appIcon.getLayoutParams();
            return appIconParams.width;
        }

        public void set(View v, Integer value) {
            appIconParams.width = value;
            appIcon.requestLayout();
        }
    }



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
                    if (!_event.isSelectFromHistory())
                        getInstance().lastTapps.add(currentTappID);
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
                    SlitteApp.getAppContext().startActivity(intent);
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
}
