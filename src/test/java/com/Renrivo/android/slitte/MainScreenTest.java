package com.Renrivo.android.slitte;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.web.ChaynsLocationWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.widgets.SwitchPlus;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.LoginEndpoints;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String TAPPS = "http://localhost:8089/tapps/";

    /** Each test starts as a new process does: no tapp shown yet, logged out. */
    @Before
    @After
    public void tearDown() {
        finishAll();
        TabManager.getINSTANCE().clearInstance();
        SessionV2.getActiveSession(app()).clearSession();
    }

    /** The main screen as the launcher starts it, on the stub server's site. */
    static SlitteActivity launch(Intent _intent) {
        useStubServer();
        loadSite();
        return (SlitteActivity) followNext(start(SlitteSplashScreenActivity.class, _intent));
    }

    static SlitteActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The drawer's rows as the list shows them (a spacer or hidden row: "-"). */
    static List<String> rows(ListView _list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < _list.getAdapter().getCount(); i++) {
            View row = _list.getAdapter().getView(i, null, _list);
            TextView text = row.findViewById(R.id.tvTappName) != null ? row.findViewById(R.id.tvTappName) : row.findViewById(R.id.tvTitle);
            rows.add(text != null ? text.getText().toString() : "-");
        }
        return rows;
    }

    static void click(ListView _list, String _row) {
        int position = rows(_list).indexOf(_row);
        _list.performItemClick(_list.getAdapter().getView(position, null, _list), position, position);
        idleFor(1000);
    }

    static List<String> bottomTabs(SlitteActivity _main) {
        List<String> tabs = new ArrayList<>();
        BottomNavigationView bar = _main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < bar.getMenu().size(); i++) {
            tabs.add(bar.getMenu().getItem(i).getTitle() + (bar.getMenu().getItem(i).isChecked() ? "*" : ""));
        }
        return tabs;
    }

    /** Lets _ms pass while the screen is drawn, as its frames are (the drawer slides while drawn). */
    static void drawn(SlitteActivity _main, int _ms) {
        for (int t = 0; t < _ms; t += 100) {
            idleFor(100);
            _main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    static ChaynsWebView webView(SlitteActivity _main) {
        return find(_main.findViewById(R.id.rlFragmentContainer), ChaynsWebView.class);
    }

    static String shownUrl(SlitteActivity _main) {
        return shadowOf(webView(_main)).getLastLoadedUrl();
    }

    @Test
    public void drawerAndBottomBarShowTheTappsAndSelectOne() {
        SlitteActivity main = launch();
        ListView list = main.findViewById(R.id.tabs_listview);
        // not shown: the tapp that needs a login (Chat, logged out) and the hidden one (Imprint)
        assertEquals(List.of("Log in", "News", "Pictures", "Menu"), rows(list).stream().filter(r -> !r.equals("-")).toList());
        // the bottom bar: the first section's tapps without children
        assertEquals(List.of("News*", "Pictures"), bottomTabs(main));

        click(list, "Pictures");
        assertEquals(TAPPS + "pictures.html", shownUrl(main));
        assertEquals(List.of("News", "Pictures*"), bottomTabs(main));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(1);
        idleFor(1000);
        assertEquals(TAPPS + "news.html", shownUrl(main));
        assertEquals(List.of("News*", "Pictures"), bottomTabs(main));
    }

    @Test
    public void tappWithChildrenOpensAndClosesItsGroupInTheDrawer() {
        SlitteActivity main = launch();
        ListView list = main.findViewById(R.id.tabs_listview);
        click(list, "Menu");
        assertTrue(rows(list).containsAll(List.of("Drinks", "Cakes")));
        click(list, "Cakes");
        assertEquals(TAPPS + "cakes.html", shownUrl(main));
        // a child shown in the last bottom tab's place
        assertEquals(List.of("News", "Cakes*"), bottomTabs(main));
        click(list, "Menu");
        assertFalse(rows(list).contains("Cakes"));
        // the app opened again while its process lives: the drawer opens the shown child's group
        finishAll();
        assertTrue(rows(launch().findViewById(R.id.tabs_listview)).contains("Cakes"));
    }

    @Test
    public void hiddenAndLoginOnlyTappsAreNotSelected() {
        SlitteActivity main = launch();
        pageLoaded(webView(main));
        jsCall(webView(main), "{\"action\":2,\"value\":{\"id\":4}}");
        jsCall(webView(main), "{\"action\":2,\"value\":{\"id\":5}}");
        idleFor(1000);
        assertEquals(TAPPS + "news.html", shownUrl(main));
        jsCall(webView(main), "{\"action\":2,\"value\":{\"id\":2}}");
        idleFor(1000);
        assertEquals(TAPPS + "pictures.html", shownUrl(main));
    }

    @Test
    public void backClosesTheDrawerThenGoesToThePreviousTappThenAsksBeforeLeaving() {
        SlitteActivity main = launch();
        ListView list = main.findViewById(R.id.tabs_listview);
        click(list, "Pictures");
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.END, false);
        idle();
        main.onBackPressed();
        drawn(main, 800);
        assertFalse(drawer.isDrawerOpen(Gravity.END));
        assertEquals(TAPPS + "pictures.html", shownUrl(main));
        main.onBackPressed();
        idleFor(1000);
        assertEquals(TAPPS + "news.html", shownUrl(main));
        // the history's older entries (the first tapp, shown twice at the start, and the 0 of no
        // tapp before it) select nothing new; then back asks before leaving, and leaves
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            if (ShadowToast.getTextOfLatestToast() != null) {
                break;
            }
            idleFor(1000);
            assertEquals(TAPPS + "news.html", shownUrl(main));
        }
        assertEquals(main.getString(R.string.exit_toast_text), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void siteViewOpensOverTheDrawerAndClosesByBackOrByALinkToATapp() {
        Bundle site = new Bundle();
        site.putString("INTENT_EXTRA_URL_EXTERN", TAPPS + "imprint.html");
        SlitteActivity main = launch(new Intent(SlitteSplashScreenActivity.SPLASH_INTENT_NOTIFICATION).putExtra("chaynsSite", site));
        idleFor(1000);
        ChaynsLocationWebView siteView = find(main.findViewById(R.id.rlChaynsContent), ChaynsLocationWebView.class);
        assertEquals(TAPPS + "imprint.html", shadowOf(siteView).getLastLoadedUrl());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));
        main.onBackPressed();
        idleFor(1000);
        assertNull(find(main.findViewById(R.id.rlChaynsContent), ChaynsLocationWebView.class));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));
        assertEquals(TAPPS + "news.html", shownUrl(main));

        // a link of this app's scheme in the site's page: the view closes and the tapp shows
        main.createChaynsSiteView(site);
        idleFor(1000);
        siteView = find(main.findViewById(R.id.rlChaynsContent), ChaynsLocationWebView.class);
        assertTrue(shadowOf(siteView).getWebViewClient().shouldOverrideUrlLoading(siteView, "chayns-75502-04406://selectTapp?TappID=2"));
        idleFor(1000);
        assertNull(find(main.findViewById(R.id.rlChaynsContent), ChaynsLocationWebView.class));
        assertEquals(TAPPS + "pictures.html", shownUrl(main));
    }

    @Test
    public void adminSwitchOfTheMenuTappTurnsAdminModeOnAndOff() {
        SlitteActivity main = launch();
        pageLoaded(webView(main));
        jsCall(webView(main), "{\"action\":88,\"value\":{\"callback\":\"admin\"}}");
        // logged out, the switch leaves the user mode
        find(main.findViewById(R.id.tabs_listview), SwitchPlus.class).performClick();
        idle();
        assertEquals(Globals.eUserModes.User, main.getUserMode());
        // an admin logs in; the app loads the user, who is in group 1
        LoginManager.getInstance().openTobitSession(LoginTypes.Tobit, LoginEndpoints.webToken(
                new Gson().fromJson("{\"PersonID\":\"131-00002\",\"FirstName\":\"Erika\"}", JsonObject.class), 600));
        for (int i = 0; i < 10 && !LoginManager.getInstance().isLoggedIn(); i++) {
            idle();
        }
        runStartedServices(SlitteDataService.class);
        idleFor(1000);

        SwitchPlus adminSwitch = find(main.findViewById(R.id.tabs_listview), SwitchPlus.class);
        assertEquals(View.VISIBLE, adminSwitch.getVisibility());
        adminSwitch.performClick();
        idle();
        assertEquals(Globals.eUserModes.Admin, main.getUserMode());
        assertTrue(SlitteApp.isInUACGroup(1, true));
        assertEquals("javascript:admin({\"mode\":1})", shadowOf(webView(main)).getLastLoadedUrl());

        adminSwitch.performClick();
        idle();
        assertEquals(Globals.eUserModes.User, main.getUserMode());
        assertEquals("javascript:admin({\"mode\":0})", shadowOf(webView(main)).getLastLoadedUrl());
    }

    @Test
    public void overflowMenuPinsAShortcutToTheShownTapp() {
        SlitteActivity main = launch();
        click(main.findViewById(R.id.tabs_listview), "Pictures");
        main.findViewById(R.id.tbOverflow).performClick();
        ListView popup = find(shadowOf(app()).getLatestPopupWindow().getContentView(), ListView.class);
        popup.performItemClick(popup.getChildAt(0), 0, 0);
        idleFor(500);

        List<ShortcutInfo> pinned = app().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("Pictures", pinned.get(0).getShortLabel());
        Intent shortcut = pinned.get(0).getIntent();
        // the deep link that the start screen routes to the tapp
        assertEquals(Intent.ACTION_VIEW, shortcut.getAction());
        assertEquals("chayns-75502-04406://selectTapp?TappID=2", shortcut.getDataString());
    }

    @Test
    public void audioButtonPlaysAndStopsTheSitesStream() {
        String stream = "http://localhost:8089/stream/radio.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        SlitteActivity main = launch();
        ImageView button = main.findViewById(R.id.menu_slitte_play_audio);
        assertEquals(View.VISIBLE, button.getVisibility());

        while (shadowOf(main).getNextStartedService() != null) {
            // skips the services that the start asked for
        }
        button.performClick();
        Intent play = shadowOf(main).getNextStartedService();
        assertEquals(AudioStreamService.ACTION_START, play.getAction());
        assertEquals(stream, play.getStringExtra("INTENT_EXTRA_STREAM_URL"));
        AudioStreamService service = Robolectric.buildService(AudioStreamService.class, play).create().startCommand(0, 1).get();
        idle();
        assertTrue(SlitteApp.isPlayStream());
        assertEquals(R.drawable.ic_action_stop_stream, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        Intent stop = shadowOf(main).getNextStartedService();
        assertEquals(AudioStreamService.ACTION_STOP, stop.getAction());
        service.onStartCommand(stop, 0, 2);
        idle();
        assertFalse(SlitteApp.isPlayStream());
        assertEquals(R.drawable.ic_action_play_stream, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
