package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.FullScreenVideoActivity;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.SubTappManager;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** Calls of a tapp page through chaynsApp.jsonCall: host UI (J22), navigation (J23), tapp lifecycle (J36). */
@RunWith(RobolectricTestRunner.class)
public class TappCallsTest {

    private Activity m_main;

    /** The main screen with the first tapp's page loaded; its web view. */
    private ChaynsWebView startMain() {
        useStubServer();
        loadSite();
        m_main = followNext(start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        ChaynsWebView webView = find(m_main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(webView);
        return webView;
    }

    private static String url(ChaynsWebView _webView) {
        return shadowOf(_webView).getLastLoadedUrl();
    }

    @After
    public void tearDown() {
        finishAll();
    }

    @Test
    public void hostUiCallsChangeTheMainScreenAndAnswerThePage() {
        ChaynsWebView webView = startMain();
        jsCall(webView, "{\"action\":0,\"value\":{\"enabled\":false}}");
        assertFalse(((ChaynsSwipeToRefreshWebView) webView.getParent()).isEnabled());
        jsCall(webView, "{\"action\":1,\"value\":{\"enabled\":true}}");
        assertTrue(m_main.findViewById(R.id.pbSlitteActivity).isShown());

        jsCall(webView, "{\"action\":5,\"value\":{\"enabled\":true,\"text\":\"Go\",\"callback\":\"onCap\"}}");
        TextView caption = m_main.findViewById(R.id.tbMain).findViewById(R.id.menu_item_caption_button);
        assertEquals("Go", caption.getText().toString());
        Rect shown = new Rect();
        assertTrue(caption.getGlobalVisibleRect(shown));
        assertTrue(shown.width() >= caption.getPaint().measureText("Go"));
        caption.performClick();
        idle();
        assertEquals("javascript:onCap(null)", url(webView));

        jsCall(webView, "{\"action\":10,\"value\":{\"enabled\":true,\"callback\":\"onBack\"}}");
        m_main.onBackPressed();
        idle();
        assertEquals("javascript:onBack(null)", url(webView));
        assertFalse(m_main.isFinishing());

        jsCall(webView, "{\"action\":72,\"value\":{\"enabled\":true,\"icon\":\"fa-plus\",\"color\":\"#ff0000\",\"callback\":\"onFab\"}}");
        View fab = m_main.findViewById(R.id.fabWebView);
        assertTrue(fab.isShown());
        fab.performClick();
        idle();
        assertEquals("javascript:onFab(null)", url(webView));

        jsCall(webView, "{\"action\":89,\"value\":{\"enabled\":false}}");
        assertTrue(((Tab) webView.getTag()).isHideTitleImage());
        jsCall(webView, "{\"action\":94,\"value\":{\"enabled\":true}}");
        assertTrue(webView.getKeepScreenOn());
        jsCall(webView, "{\"action\":96,\"value\":{\"orientation\":1}}");
        assertEquals(1, m_main.getRequestedOrientation());
    }

    @Test
    public void navigationCallsOpenTheirScreens() {
        ChaynsWebView webView = startMain();
        // an internal URL on its own screen: what it hands back when it closes reaches the page
        jsCall(webView, "{\"action\":31,\"value\":{\"url\":\"http://localhost:8089/tapps/chat.html\",\"callback\":\"onClose\"}}");
        Intent internal = shadowOf(m_main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), internal.getComponent().getClassName());
        Activity page = start(WebActivity.class, internal);
        ChaynsWebView pageView = find(page.getWindow().getDecorView(), ChaynsWebView.class);
        assertEquals("http://localhost:8089/tapps/chat.html", url(pageView));
        jsCall(pageView, "{\"action\":62,\"value\":{\"data\":{\"ok\":1}}}");
        assertTrue(page.isFinishing());
        shadowOf(m_main).receiveResult(internal, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle();
        assertEquals("javascript:onClose(\"{\\\"data\\\":{\\\"ok\\\":1}}\")", url(webView));

        jsCall(webView, "{\"action\":4,\"value\":{\"startIndex\":1,\"urls\":[\"http://localhost:8089/a.png\",\"http://localhost:8089/b.png\"]}}");
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        assertEquals(1, find(viewer.getWindow().getDecorView(), ViewPager.class).getCurrentItem());
        DBAlbumsManager.getInstance().saveAlbum(new Album(5, "Summer", null, new ArrayList<>(Arrays.asList("http://localhost:8089/a.png"))));
        jsCall(webView, "{\"action\":3,\"value\":{\"name\":\"summer\"}}");
        assertEquals(PhotoAlbumImagesActivity.class.getName(), shadowOf(m_main).getNextStartedActivity().getComponent().getClassName());
        jsCall(webView, "{\"action\":9,\"value\":{\"url\":\"http://localhost:8089/tapps/imprint.html\"}}");
        Intent external = shadowOf(m_main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://localhost:8089/tapps/imprint.html", external.getDataString());
        jsCall(webView, "{\"action\":15,\"value\":{\"url\":\"http://localhost:8089/v.mp4\"}}");
        Intent video = shadowOf(m_main).getNextStartedActivity();
        assertEquals(FullScreenVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://localhost:8089/v.mp4", video.getStringExtra("INTENT_EXTRA_URL"));
        jsCall(webView, "{\"action\":19,\"value\":{\"pattern\":[0,100,50,200]}}");
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf((Vibrator) m_main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

        // a sub-tapp the page makes (without an icon) opens on a screen of its own, and is removed
        jsCall(webView, "{\"action\":69,\"value\":{\"tappID\":77,\"name\":\"Sub\",\"replaceParent\":true,\"url\":\"http://localhost:8089/tapps/cakes.html\"}}");
        jsCall(webView, "{\"action\":2,\"value\":{\"id\":77}}");
        Activity subScreen = followNext(m_main);
        ChaynsWebView sub = find(subScreen.getWindow().getDecorView(), ChaynsWebView.class);
        assertEquals("http://localhost:8089/tapps/cakes.html", url(sub));
        jsCall(sub, "{\"action\":70,\"value\":{\"tappID\":77,\"remove\":true}}");
        assertNull(SubTappManager.getINSTANCE().getSubTapp(77));
        assertTrue(subScreen.isFinishing());

        jsCall(webView, "{\"action\":2,\"value\":{\"id\":2}}");
        assertEquals("http://localhost:8089/tapps/pictures.html", url(find(m_main.getWindow().getDecorView(), ChaynsWebView.class)));
    }

    @Test
    public void tappLifecycleErrorListenerOptionsKioskAndWatchdog() throws Exception {
        Tab tab = new Gson().fromJson("{\"tappID\":9,\"text\":\"Kiosk\",\"icon\":\"fa-info\",\"url\":\"http://localhost:8089/tapps/news.html\"}", Tab.class);
        Activity kiosk = start(KioskTappActivity.class, new Intent(app(), KioskTappActivity.class).putExtra("INTENT_EXTRA_TAPP", tab));
        ChaynsWebView webView = find(kiosk.getWindow().getDecorView(), ChaynsWebView.class);

        jsCall(webView, "{\"action\":60,\"value\":{\"callback\":\"onVis\"}}");
        pageLoaded(webView);
        assertEquals("javascript:onVis({\"tappEvent\":2})", url(webView));
        webView.getChaynsCalls().tappVisibilityChanged("onBlur");
        idle();
        assertEquals("javascript:onVis({\"tappEvent\":1})", url(webView));

        // a listener without a filter is refused; one with a filter hears only the errors that hold it
        jsCall(webView, "{\"action\":75,\"value\":{\"callback\":\"onError\"}}");
        assertEquals("javascript:onError({\"action\":68,\"message\":\"missing filter\"})", jsCall(webView, "{\"action\":68,\"value\":{\"callback\":\"onErr\"}}"));
        jsCall(webView, "{\"action\":68,\"value\":{\"filter\":\"TypeError\",\"callback\":\"onErr\"}}");
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught ReferenceError: y", "app.js", 3, ConsoleMessage.MessageLevel.ERROR));
        idle();
        assertEquals("javascript:onError({\"action\":68,\"message\":\"missing filter\"})", url(webView));
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage("Uncaught TypeError: x", "app.js", 12, ConsoleMessage.MessageLevel.ERROR));
        idle();
        assertEquals("javascript:onErr({\"line\":12,\"column\":0,\"source\":\"app.js\",\"message\":\"Uncaught TypeError: x\"})", url(webView));

        jsCall(webView, "{\"action\":99,\"value\":{\"backgroundColor\":\"#ff0000\",\"overScrollMode\":2}}");
        assertEquals("javascript:onOpt({\"backgroundColor\":\"#FFFF0000\",\"overScrollMode\":2})", jsCall(webView, "{\"action\":100,\"value\":{\"callback\":\"onOpt\"}}"));

        jsCall(webView, "{\"action\":95,\"value\":{\"enabled\":true,\"orientation\":0}}");
        assertEquals(0, kiosk.getRequestedOrientation());
        assertTrue(webView.getKeepScreenOn());

        // the watchdog reloads the fallback page when the page doesn't set it again in time
        jsCall(webView, "{\"action\":106,\"value\":{\"enabled\":true,\"interval\":100,\"fallbackUrl\":\"http://localhost:8089/tapps/imprint.html\"}}");
        Thread.sleep(300);
        idle();
        assertEquals("http://localhost:8089/tapps/imprint.html", url(webView));
        jsCall(webView, "{\"action\":106,\"value\":{\"enabled\":false}}");
    }
}
