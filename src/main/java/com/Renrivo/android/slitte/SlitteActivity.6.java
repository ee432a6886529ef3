/*
 * Drives the main screen: it reacts to bus events for tapp selection, tapp list changes,
 * check-ins, notifications and finished data downloads, keeps a bottom navigation bar in step with
 * the selected tapp, and handles back navigation. Back goes through an embedded location web view,
 * a right-side drawer, a stack of earlier tapp ids and finally a double-press exit. Events that
 * arrive while the activity is paused are parked in m_outStandingTappSelectEvent and
 * m_tappsChanged and replayed in onPostResume. Bottom items are tied to tapps by storing the tapp
 * id as text in each item's condensed title, which is parsed back with Integer.parseInt.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.helpers.BottomNavigationViewHelper;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.interfaces.IClientVersionChecker;
import com.Renrivo.android.slitte.data.model.AppModeSettings;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnCheckedInEvent;
import com.Renrivo.android.slitte.events.OnSelectTapEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnStopDataTransferEvent;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.manager.AccountManager;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.navigation.BaseNavigationManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Style;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implements the navigation, scroll, activity-result, adapter-info and ad-container callbacks so
 * those components can call back into the running activity; several handlers reach it through
 * getInstance().
 */
public class SlitteActivity extends BaseFragmentActivity implements IClientVersionChecker, BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
        NLevelAdapter.IActivityInfo, IChaynsWebView.AdContainerListener
{
    /**
     * Right-side drawer; onBackPressed closes it before any tapp navigation when it is open.
     */
    public DrawerLayout m_DrawerLayout;
    /**
     * May be null; the selection handler checks it before resizing the action bar.
     */
    public ActionBarManager m_actionBarManager;

    /**
     * While true, tapp selections and tapp list changes are deferred instead of run.
     */
    private boolean m_activityPaused;
    /**
     * Set when a tapp list change arrives while paused; onPostResume replays one change 500 ms
     * after resuming and clears it.
     */
    private boolean m_tappsChanged;
    /**
     * Holds only the latest selection received while paused, so a later one overwrites an earlier
     * one; it is cleared when a selection is actually processed.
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
     * Posts the delayed resets and replays; it starts as null here and must be assigned before
     * exit, onPostResume or the download handler post to it.
     */
    private Handler m_handler = null;
    /**
     * showCheckinDialog only offers the dialog while this is the User mode.
     */
    private Globals.eUserModes m_userMode = Globals.eUserModes.User;

    /**
     * Shared singleton; its onBackPressed gets each back press before the tapp history does.
     */
    private BaseNavigationManager m_navigationManager = BaseNavigationManager.getINSTANCE();
    /**
     * getCurrentTabName returns null while this is null.
     */
    private NLevelAdapter nListViewAdapter = null;
    
    /**
     * Compared with 378 on selection: for that value the bottom bar only checks an existing item,
     * for any other the tapp may be written into the last item.
     */
    private int locationID;
    private ChaynsLocationWebView webviewChaynsSite;
    private RelativeLayout rlChaynsContent;
    /**
     * The site view; when it is shown, back presses walk the web view history instead of the
     * tapps.
     */
    private View vChaynsSite;

    /**
     * Stack of earlier tapp ids with the most recent at the end; onBackPressed pops from the end
     * and reselects that tapp, and an empty stack leads to exit().
     */
    private ArrayList<Integer> lastTapps;
    /**
     * Played on the site view when back leaves it with no web history left.
     */
    private Animation chaynsSiteViewOutAnimation;
    
    private BottomNavigationView bottomNavigationView;
    /**
     * Selecting this tapp while the site view exists unchecks the whole bottom group, and
     * returning to it with back makes the site view visible again.
     */
    private int firstTappId;
    /**
     * Written by setSelectedTabItem and read later inside its posted runnable, so a second call
     * before that runnable runs changes which item gets checked.
     */
    private MenuItem currentItem;
    /**
     * Tapp id treated specially: addTabToBottomTabView never writes it into the last item, and
     * setSelectedTabItem matches it to the first item with a numeric title.
     */
    private int defaultGroupId;
    private boolean login;
    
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
                            Integer previousTappId = lastTapps.get(lastTapps.size() - 1);
                            lastTapps.remove(lastTapps.size() - 1);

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
}
