package com.Renrivo.android.slitte.web;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import stubserver.LoginEndpoints;
import stubserver.StubServer;

/** A tapp page in the tapp fragment's web view (J3, J4) and the page's hooks outside the bridge (J38). */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static final String PAGE = "http://localhost:8089/tapps/news.html";
    private static final String NEWS = "\"icon\":\"fa-info\",\"url\":\"" + PAGE;

    /** A tapp (_fields beside its id and caption) shown on its own screen as a sub-tapp is; its web view. */
    private static ChaynsWebView open(String _fields) {
        Tab tab = new Gson().fromJson("{\"tappID\":8,\"text\":\"News\"," + _fields + "}", Tab.class);
        Activity activity = start(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("INTENT_EXTRA_TAPP", tab));
        return find(activity.getWindow().getDecorView(), ChaynsWebView.class);
    }

    private static String url(ChaynsWebView _webView) {
        return shadowOf(_webView).getLastLoadedUrl();
    }

    @After
    public void logOut() {
        finishAll();
        SessionV2.getActiveSession(app()).clearSession();
    }

    @Test
    public void tappPageLoadsWithUserAgentTokenAndPlaceholders() {
        useStubServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        JsonObject person = new JsonObject();
        person.addProperty("PersonID", "P-1");
        person.addProperty("FirstName", "Ada");
        person.addProperty("LastName", "Te$ter");
        SessionV2.getActiveSession(app(), (_new, _old) -> { }).openSession(LoginTypes.Tobit, LoginEndpoints.webToken(person, 600));
        ChaynsWebView webView = open("\"sendAuthenticationHeader\":true,\"url\":\"https://localhost:8089/tapps/news.html?site=##siteid##&os=##OS##&name=##FacebookUsername##&x=##unknown##\"");

        assertEquals("https://localhost:8089/tapps/news.html?site=75502-04406&os=Android&name=Ada%20Te%24ter&x=", url(webView));
        assertEquals("Bearer " + LoginManager.getInstance().getWebToken(), shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
        assertTrue(webView.getSettings().getUserAgentString().matches(".* chayns/\\d+ \\(App; 77890; 75502-04406\\)"));
    }

    @Test
    public void failedOrTimedOutPageShowsTheErrorScreenAndATapLoadsItAgain() {
        ChaynsWebView webView = open(NEWS + "\"");
        View root = (View) webView.getParent().getParent().getParent();
        TextView error = root.findViewById(R.id.tvTappError);
        View placeholder = root.findViewById(R.id.rlTappPlaceholderContainer);
        ChaynsWebViewClient client = (ChaynsWebViewClient) shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        client.onPageFinished(webView, PAGE);
        idle();
        assertTrue(error.isShown());
        assertEquals(app().getString(R.string.tapp_load_error), error.getText().toString());
        assertNotEquals(View.VISIBLE, webView.getVisibility());

        webView.loadUrl("javascript:void(0)");
        placeholder.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PAGE, url(webView));
        pageLoaded(webView);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, placeholder.getVisibility());

        // a page that doesn't finish within a minute
        client.onPageStarted(webView, PAGE, null);
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertFalse(error.isShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(error.isShown());
    }

    @Test
    public void resourceCacheServesTheSitesFilesThroughTheClient() throws Exception {
        StubServer server = useStubServer();
        ChaynsWebView webView = open(NEWS + "\"");
        ResourceManager.getINSTANCE().update();
        ChaynsWebViewClient client = (ChaynsWebViewClient) shadowOf(webView).getWebViewClient();

        WebResourceResponse css = client.shouldInterceptRequest(webView, "http://localhost:8089/tapps/style.css");
        assertEquals("text/css", css.getMimeType());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = css.getData().read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        assertEquals(server.readData("tapps/style.css"), data.toString("UTF-8"));
        assertNull(client.shouldInterceptRequest(webView, PAGE));
    }

    @Test
    public void pullToRefreshReselectAndNetworkChangeReloadTheTapp() {
        useStubServer();
        loadSite();
        Activity main = followNext(start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
        ChaynsWebView webView = find(main.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(webView);
        ChaynsSwipeToRefreshWebView refresh = (ChaynsSwipeToRefreshWebView) webView.getParent();

        // pulled: the page loads again, the spinner turns until it is done
        webView.loadUrl("javascript:void(0)");
        refresh.onRefresh();
        assertEquals(PAGE, url(webView));
        assertTrue(refresh.isRefreshing());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(refresh.isRefreshing());
        pageLoaded(webView);

        // the tapp tapped again in the bottom bar: reloaded, or the page's own refresh when it asked for it
        BottomNavigationView bar = find(main.getWindow().getDecorView(), BottomNavigationView.class);
        webView.loadUrl("javascript:void(0)");
        bar.setSelectedItemId(bar.getSelectedItemId());
        idle();
        assertEquals(PAGE, url(webView));
        pageLoaded(webView);
        jsCall(webView, "{\"action\":159,\"value\":{\"callback\":\"onRefresh\"}}");
        bar.setSelectedItemId(bar.getSelectedItemId());
        idle();
        assertEquals("javascript:onRefresh(null)", url(webView));

        // the network comes back after the page failed
        ChaynsWebViewClient client = (ChaynsWebViewClient) shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        client.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", PAGE);
        client.onPageFinished(webView, PAGE);
        webView.loadUrl("javascript:void(0)");
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(PAGE, url(webView));
    }

    @Test
    public void urlMarkersChaynsCallUrlsAndNewWindowsReachTheApp() throws Exception {
        ChaynsWebView webView = open(NEWS + "?a=1##documentready####onactivate=onAct()####captionbutton=Save,save()##&lat=##latitude##\"");
        Activity activity = (Activity) webView.getContext();
        assertEquals(PAGE + "?a=1&lat=-1.0", url(webView));
        TextView caption = activity.findViewById(R.id.tbWeb).findViewById(R.id.menu_item_caption_button);
        assertEquals("Save", caption.getText().toString());
        caption.performClick();
        assertEquals("javascript:save()", url(webView));
        pageLoaded(webView);
        assertTrue(url(webView).startsWith("javascript:ChaynsDocumentReady({"));
        webView.getChaynsCalls().tappVisibilityChanged("onFocus");
        assertEquals("javascript:onAct(\"onFocus\")", url(webView));

        // calls the page makes by navigating to a chaynscall URL; one with a code no case handles is dropped
        ChaynsWebViewClient client = (ChaynsWebViewClient) shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "chayns://chaynscall/" + URLEncoder.encode("{\"action\":100,\"value\":{\"callback\":\"onOpt\"}}", "UTF-8")));
        idle();
        assertTrue(url(webView).startsWith("javascript:onOpt({\"backgroundColor\":"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "slitte://chaynscall?{\"action\":18,\"value\":{\"callback\":\"onInfo\"}}"));
        idle();
        assertTrue(url(webView).startsWith("javascript:onInfo({"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "chayns://chaynscall/{\"action\":999,\"value\":{\"callback\":\"onX\"}}"));
        idle();
        assertTrue(url(webView).startsWith("javascript:onInfo({"));

        // window.open: the new window's page opens on a screen of its own
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView window = transport.getWebView();
        shadowOf(window).getWebViewClient().onPageStarted(window, "http://localhost:8089/tapps/imprint.html", null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost:8089/tapps/imprint.html", next.getStringExtra("INTENT_EXTRA_URL_EXTERN"));
    }

    @Test
    public void linksThePageCantShowGoToOtherApps() {
        ChaynsWebView webView = open(NEWS + "\"");
        Activity activity = (Activity) webView.getContext();
        ChaynsWebViewClient client = (ChaynsWebViewClient) shadowOf(webView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8089/tapps/cakes.html"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://localhost:8089/tapps/cakes.html?sound=ping.mp3"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+49301234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49301234", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:a@example.org,b@example.org?subject=Hi&body=Hello"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"a@example.org", "b@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8089/files/clip.mp4"));
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());

        // a PDF is shown through the document viewer
        webView.loadUrl("http://localhost:8089/files/menu.pdf");
        assertEquals("http://docs.google.com/gview?embedded=true&url=http://localhost:8089/files/menu.pdf", url(webView));

        // no app for the link: the page stays, the user is told
        shadowOf(app()).checkActivities(true);
        assertFalse(client.shouldOverrideUrlLoading(webView, "market://details?id=org.example"));
        assertEquals(app().getString(R.string.no_app_found_to_handle_this), ShadowToast.getTextOfLatestToast());
    }
}
