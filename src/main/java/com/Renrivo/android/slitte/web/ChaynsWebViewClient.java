/*
 * Drives one tab's WebView through its load cycle. It routes each navigation to the in-app call
 * handler, to another app, or back to the WebView. It keeps a placeholder (tab icon, error text,
 * retry icon) in front of the page until loading finishes, and it serves cached resources when
 * caching is on. onPageStarted arms a 60-second timeout and, in kiosk mode, an automatic reload on
 * m_reloadHandler; onPageFinished or onReceivedError then cancels the timeout and either reveals
 * the page or calls showErrorScreen, whose tap handler reloads the tab URL. The nested
 * WebViewResizer, called from JavaScript, pads short pages and posts through the static UIHandler
 * set by the constructor.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.GlobalInformation;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ResourceManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds per-load state for the single WebView passed to the constructor; every callback reads the
 * tab from the WebView's tag and ignores tags that are not a Tab.
 */
public class ChaynsWebViewClient extends WebViewClient {

    private NewChaynsRequestHandler m_requestHandler;

    /**
     * Bound to the constructing thread's looper; both the kiosk reload and the long-load timeout
     * are posted here so they can be removed before they fire.
     */
    private Handler m_reloadHandler;

    /**
     * Pending kiosk-mode reload; each onPageStarted that re-arms it first removes the previous
     * one, so at most one is queued.
     */
    private Runnable m_reloadRunnable;

    /**
     * Timeout that marks the load failed after 60 seconds; removed by an error-free
     * onPageFinished, by onReceivedError, and before each re-arm.
     */
    private Runnable m_longLoadRunnable;

    /**
     * These three views are null when there is no placeholder container, but showErrorScreen uses
     * them unguarded once the container is non-null, so the container's layout must contain all
     * three ids.
     */
    private IconTextView m_itvTappImage;
    private TextView m_tvTappError;
    private IconTextView m_itvTappErrorIcon;

    /**
     * True from onPageStarted until onPageFinished; the kiosk reload only reloads while this is
     * still true, that is, while the page has not finished.
     */
    private boolean m_loadingStarted;

    /**
     * Cleared at page start, set by onReceivedError or by the timeout; while set, onPageFinished
     * neither marks the tab loaded nor reveals the WebView.
     */
    private boolean m_errorWhileLoading;
    private Activity m_activity;
    private View m_rlTappPlaceholderContainer;

    /**
     * One-shot flag set by setToClearHistory and consumed by the next doUpdateVisitedHistory.
     */
    private boolean m_bToClearHistory = false;

    /**
     * Main-looper handler that every construction reassigns; WebViewResizer posts through it, so
     * at least one client must exist before processHeight runs.
     */
    static Handler UIHandler;


    public ChaynsWebViewClient(Activity _activity, ChaynsWebView _webView, View rlTappPlaceholderContainer) {
        this.m_activity = _activity;
        this.m_rlTappPlaceholderContainer = rlTappPlaceholderContainer;
        this.m_itvTappImage = m_rlTappPlaceholderContainer != null ? (IconTextView) m_rlTappPlaceholderContainer.findViewById(R.id.itvTappBackground) : null;
        this.m_tvTappError = m_rlTappPlaceholderContainer != null ? (TextView) m_rlTappPlaceholderContainer.findViewById(R.id.tvTappError) : null;
        this.m_itvTappErrorIcon = m_rlTappPlaceholderContainer != null ? (IconTextView) m_rlTappPlaceholderContainer.findViewById(R.id.itvTappErrorIcon) : null;
        // The tab comes from the placeholder's tag here, while the load callbacks read it from the
        // WebView's tag instead.
        Tab tab = null;

        if (m_rlTappPlaceholderContainer != null) {
            tab = (Tab) m_rlTappPlaceholderContainer.getTag();
        }

        if (tab != null) {
            if (m_itvTappImage != null) {
                m_itvTappImage.setText(IconManager.getINSTANCE().getFontAwesomeIcon(tab.getIcon()));
                // ID tapps and ordinary tapps use different icon colours; the error text below
                // falls back to the subtitle colour when there is no tab.
                m_itvTappImage.setTextColor(tab.isChaynsIdTapp() ? ColorManager.getINSTANCE().getChaynsIDTappIcon() : ColorManager.getINSTANCE().getTappIcon());
            }
            if (m_itvTappErrorIcon != null) {
                // The repeat glyph doubles as the retry hint, because showErrorScreen makes a tap
                // on the container reload the tab.
                m_itvTappErrorIcon.setText("{fa-repeat}");
                m_itvTappErrorIcon.setTextColor(tab.isChaynsIdTapp() ? ColorManager.getINSTANCE().getChaynsIDIcon() : ColorManager.getINSTANCE().getToolbar());

            }
        }
        if (m_tvTappError != null) {
            m_tvTappError.setTextColor(tab != null && tab.isChaynsIdTapp() ? ColorManager.getINSTANCE().getBodyText()
                    : ColorManager.getINSTANCE().getSubTitle());
        }

        // myLooper is the calling thread's looper, so construction must happen on a looper thread;
        // the timeout and reload runnables run on that thread.
        m_reloadHandler = new Handler(Looper.myLooper());
        // The WebView stays hidden behind the visible placeholder until an error-free
        // onPageFinished makes it visible.
        _webView.setVisibility(View.INVISIBLE);

        if (m_rlTappPlaceholderContainer != null) {
            m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
        }

        this.m_requestHandler = new NewChaynsRequestHandler(_activity, _webView);


        // Content debugging needs API 19 or higher and app permission; it then follows a stored
        // preference that defaults to off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SlitteApp.canWebViewDebugging()) {
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", false));
        }

        // Any exception from registering with the event bus is ignored so that construction still
        // completes.
        try {
            // Register event
            EventBus.getInstance().register(this);
        } catch (Exception e) {
        }

        // Runs on every construction; getResource later queries ResourceManager.getINSTANCE() for
        // cached URLs.
        ResourceManager.Builder.build();

        UIHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Exposed to page JavaScript; the context must be an Activity because the constructor casts it
     * to reach the window manager.
     */
    public static class WebViewResizer {

        Context _context;
        ChaynsWebView chaynsWebView;

        float screenHeight;

        public WebViewResizer(Context context, ChaynsWebView _chaynsWebView) {
            this._context = context;
            this.chaynsWebView = _chaynsWebView;

            // This pixel height is overwritten a few lines below by the height in
            // density-independent pixels.
            final Display display = ((Activity) _context).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;

            // Screen height in density-independent pixels
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) _context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float density = _context.getResources().getDisplayMetrics().density;
            // Converts to density-independent pixels, which is the unit getContentHeight reports;
            // for example 1920 px at density 3.0 gives 640.
            screenHeight = (metrics.heightPixels / density);
        }

        /**
         * After a delay, pads the bottom of the page on the UI thread if its content is shorter than the screen.
         */
        @JavascriptInterface
        public void processHeight(final String _webviewHeight) {

            // A one-shot Timer delays the measurement by 1000 ms, presumably to let the page lay
            // out; the height is read from the WebView, not from the argument.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the timer inside its only task ends the Timer's background thread
                    // after this single run.
                    timer.cancel();
                    // JavaScript-interface calls and Timer tasks run off the UI thread, while
                    // WebView methods must be called on the UI thread, so the work is posted to
                    // UIHandler.
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The height of the content in the WebView
                                final int webviewHeight = chaynsWebView.getContentHeight();

                                // Pages no taller than the action bar height are left unpadded.
                                if (webviewHeight > ActionBarManager.getActionBarHeightForWebView()) {
                                    // Pads up to one screen plus the action bar; for example
                                    // screen 640, bar 56, content 500 gives 196 px, while content
                                    // 800 gives -104 and nothing is injected.
                                    int bottomPadding = (int) (WebViewResizer.this.screenHeight + ActionBarManager.getActionBarHeightForWebView() - webviewHeight);

                                    System.out.println("screenHeight: " + WebViewResizer.this.screenHeight + ", webviewHeight: " + webviewHeight + ", bottomPadding: " + bottomPadding);

                                    // Inject JavaScript to pad the page if necessary.
                                    if (bottomPadding > 0) {

                                        final String bottomPaddingStyleAttribute =
                                                "javascript:(function() { document.body.style.cssText += 'padding-bottom:" + bottomPadding + "px !important';})()";

                                        // A javascript: URL runs the script inside the current
                                        // page without navigating away.
                                        chaynsWebView.loadUrl(bottomPaddingStyleAttribute);
                                    }
                                }
                            } catch (NumberFormatException nfe) {
                                Log.i("WebViewClient", "Could not parse webviewHeight " + nfe);
                            }
                        }
                    });
                }
            }, 1000);

        }
    }


    /**
     * Returns true when the app has handled the URL and false when the WebView should load it
     * itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView _webView, String _url) {
        Logger.enter();
        Log.i("WebViewClient", "shouldOverrideUrlLoading: " + _url);
        try {

            // Matched case-insensitively anywhere in the URL; these calls go to the request
            // handler and are never loaded.
            if (_url.toLowerCase().contains("slitte://chaynscall") || _url.toLowerCase().contains("chayns://chaynscall")) {
                this.m_requestHandler.chaynsCall(_url);
            } else if (!_url.toLowerCase().startsWith("slitte://")) {
                String urlPath = Uri.parse(_url).getPath();
                if (urlPath != null && urlPath.endsWith(".mp3")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(_url), "audio/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    _webView.getContext().startActivity(intent);
                    // Stopping and clearing keeps the WebView from rendering the media URL that an
                    // external player now handles.
                    _webView.stopLoading();
                    _webView.clearView();
                } else if (_url.contains(".mp4") || _url.contains(".3gp")) {
                    if (_url.contains("facebook.com")) {
                        // Facebook login pages are left to the WebView, even when the URL names a
                        // video.
                        if (_url.contains("login.php")) {
                            return false;
                        }

                        String strVideoUrl = _url.substring(_url.indexOf("!") + 1, _url.length());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(strVideoUrl), "video/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        _webView.getContext().startActivity(intent);
                        _webView.stopLoading();
                        _webView.clearView();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(_url), "video/*");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        _webView.getContext().startActivity(intent);
                        _webView.stopLoading();
                        _webView.clearView();
                    }
                } else if (_url.startsWith("tel:")) {
                    // ACTION_DIAL only pre-fills the dialer; the user still has to place the call.
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(_url));
                    _webView.getContext().startActivity(intent);
                } else if (_url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(_url);
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_EMAIL, mt.getTo() == null ? new String[0] : mt.getTo().split(","));
                    i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? new String[0] : mt.getCc().split(","));
                    i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject() == null ? "" : mt.getSubject());
                    i.putExtra(Intent.EXTRA_TEXT, mt.getBody() == null ? "" : mt.getBody());
                    _webView.getContext().startActivity(i);
                } else if (_url.startsWith("http://") || _url.startsWith("https://")) {
                    return false;
                } else {
                    // Any other scheme goes to a browsable activity; clearing the component and
                    // selector leaves matching to the data URI and the category alone.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    _webView.getContext().startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            Toast.makeText(_webView.getContext(),
                    SlitteApp.getAppContext().getResources().getString(R.string.no_app_found_to_handle_this),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Appends, rather than replaces, a bottom padding equal to the action bar height to the page
     * body's inline style.
     */
    public void injectFooter(final IChaynsWebView _webView) {
        final String paddingStyleAttribute =
                "javascript:(function() { document.body.style.cssText += 'padding-bottom:" + ActionBarManager.getActionBarHeightForWebView() + "px !important';})()";

        _webView.loadUrl(paddingStyleAttribute);

    }

    @Override
    public void onPageStarted(final WebView _webView, String _url, Bitmap favicon) {
        Logger.enter();

        Log.i("WebViewClient", "onPageStarted: " + _url);

        // Resets the per-load flags that the timeout, the kiosk reload and onPageFinished read.
        m_loadingStarted = true;
        ((ChaynsWebView) _webView).setWebViewLoading(true);
        m_errorWhileLoading = false;

        if (m_rlTappPlaceholderContainer != null) {
            // Removes the retry listener so tapping the placeholder during a load does not start a
            // second load.
            m_rlTappPlaceholderContainer.setOnClickListener(null);
        }
        Tab tab = null;

        if (_webView.getTag() instanceof Tab) {
            tab = (Tab) _webView.getTag();
        }
        if (m_itvTappImage != null) {
            m_itvTappImage.setVisibility(View.VISIBLE);
        }
        if (m_itvTappImage != null && tab != null) {
            // The icon fades in only when the WebView carries a Tab.
            AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
            alpha.setDuration(500);
            m_itvTappImage.startAnimation(alpha);
        }

        if (m_tvTappError != null) {
            m_tvTappError.setVisibility(View.GONE);
        }
        if (m_itvTappErrorIcon != null) {
            m_itvTappErrorIcon.setVisibility(View.GONE);
        }
        // A restored WebView whose tab already loaded skips all setup, so no timeout is armed and
        // the placeholder is left as it is.
        if (((ChaynsWebView) _webView).isRestoredState() && tab != null
                && tab.isUrlLoaded()) {

        } else {
            int _iCacheMode = _webView.getSettings().getCacheMode();

            if (tab != null) {
                // The tab counts as not loaded until an error-free onPageFinished sets the flag
                // again.
                tab.setUrlLoaded(false);
            }

            // Navigating to a URL other than the original one resets the ChaynsWebView.
            if (_webView.getOriginalUrl() != null && !_webView.getOriginalUrl().equalsIgnoreCase(_url)) {
                ((ChaynsWebView) _webView).reset();
            }

            ((ChaynsWebView) _webView).setFullHeight(_url.toLowerCase().contains("fullheight=1"));
            if (this.m_activity != null && (this.m_activity instanceof SlitteActivity)) {
                ((SlitteActivity) m_activity).showActionBar();
            }

            if (Build.VERSION.SDK_INT >= 11 && m_rlTappPlaceholderContainer != null && tab != null) {
                // The placeholder is shown again only for default cache mode; an "About" tab hides
                // it instead.
                if (_iCacheMode == WebSettings.LOAD_DEFAULT) {
                    if (tab != null && (tab.getName() != null && tab.getName().equalsIgnoreCase("About"))) {
                        m_rlTappPlaceholderContainer.setVisibility(View.GONE);
                    } else {
                        _webView.setVisibility(View.INVISIBLE);
                        m_rlTappPlaceholderContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            // hide FAB Button
            ((ChaynsWebView) _webView).getChaynsCalls().hideFabButton();

            // Tabs configured for an "extern" browser hand the URL to another app and stop the
            // WebView's own load.
            if (_url != null && tab != null && !TextUtils.isEmpty(tab.getBrowser()) && tab.getBrowser().toLowerCase().equals("extern")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                _webView.getContext().startActivity(intent);
                ((ChaynsWebView) _webView).stopLoading();
                ((ChaynsWebView) _webView).clearView();
            } else {
                super.onPageStarted(_webView, _url, favicon);
            }

            // The reload delay is given in seconds; for example 30 posts the reload after 30000
            // ms.
            if (((ChaynsWebView) _webView).iamKioskMode() && SlitteApp.getAppModeSettings() != null && SlitteApp.getAppModeSettings().getAutomaticReload() > 0) {
                // Start automatic refresh in Kiosk Mode.
                if (m_reloadRunnable != null) {
                    m_reloadHandler.removeCallbacks(m_reloadRunnable);
                }

                // Reloads the tab's own URL when there is a tab, so a kiosk stuck on a sub-page
                // returns to the tab start.
                final String tempURL = (tab != null ? tab.getUrl() : _url);

                m_reloadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // only reload if still loading
                        if (m_loadingStarted) {
                            ((ChaynsWebView) _webView).loadUrl(tempURL);
                        }
                    }
                };

                m_reloadHandler.postDelayed(m_reloadRunnable, SlitteApp.getAppModeSettings().getAutomaticReload() * 1000);
            }

            if (m_longLoadRunnable != null) {
                m_reloadHandler.removeCallbacks(m_longLoadRunnable);
            }

            // When the timeout fires, the load counts as failed, loading stops and the error
            // screen replaces the placeholder icon.
            m_longLoadRunnable = new Runnable() {
                @Override
                public void run() {
                    m_errorWhileLoading = true;
                    _webView.stopLoading();
                    showErrorScreen(_webView);
                }
            };

            // wait a minute for loading
            m_reloadHandler.postDelayed(m_longLoadRunnable, 60000);
        }
    }

    @Override
    public void onPageFinished(final WebView _webView, String _url) {
        Logger.enter();

        Log.i("WebViewClient", "onPageFinished: " + _url);

        // Clearing this stops any queued kiosk reload from firing for this load.
        m_loadingStarted = false;
        ((ChaynsWebView) _webView).setWebViewLoading(false);

        Tab tab = null;

        if (_webView.getTag() instanceof Tab) {
            tab = (Tab) _webView.getTag();
        }

        // Tabs that request a header get a top padding equal to the action bar height unless the
        // page asked for full height.
        if(tab != null && tab.isInjectHeader() && !((ChaynsWebView)_webView).isFullHeight()) {
            final int padding = ActionBarManager.getActionBarHeightForWebView();
            Log.i("ChaynsWebViewClient", "inject padding: " + padding);
            _webView.loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:" + padding + "px !important';})()");
        }

        // A restored WebView with an already loaded tab only clears the restored flag, mirroring
        // the early skip in onPageStarted.
        if (((ChaynsWebView) _webView).isRestoredState() && tab != null
                && tab.isUrlLoaded()) {
            // do nothing
            ((ChaynsWebView) _webView).setIsRestoredState(false);
        } else {

            ((ChaynsWebView) _webView).setIsRestoredState(false);

            // onPageFinished also arrives after failed loads, so the error flag decides whether
            // the tab counts as loaded.
            if (tab != null && !m_errorWhileLoading) {
                tab.setUrlLoaded(true);
            }

            if(tab != null && tab.isInjectHeader() && !((ChaynsWebView)_webView).isFullHeight()) {
            int topPadding = ActionBarManager.getActionBarHeightForWebView();
            ActionBarManager.getActionBarHeightForWebView();
            Log.i("ChaynsWebViewClient", "inject padding: " + topPadding);
            _webView.loadUrl("javascript:(function() { document.body.style.cssText + 'padding-top:" + topPadding + "px !important;'})()");
        }

            int _iCacheMode = _webView.getSettings().getCacheMode();

            // Only an error-free load reveals the WebView and cancels the timeout; after an error
            // the error screen stays in front.
            if (!m_errorWhileLoading) {
                _webView.setVisibility(View.VISIBLE);

                if (m_longLoadRunnable != null) {
                    m_reloadHandler.removeCallbacks(m_longLoadRunnable);
                }
            }
            // Cache-only loads and "About" tabs keep the placeholder as it is.
            if (!m_errorWhileLoading && m_rlTappPlaceholderContainer != null && _iCacheMode != WebSettings.LOAD_CACHE_ONLY) {
                if (tab == null || (tab.getName() != null && tab.getName().equalsIgnoreCase("About"))) {
                    // do nothing
                } else {
                    // Fades the placeholder out over 250 ms and only then sets it to GONE, while
                    // the WebView fades in over 500 ms.
                    if (m_rlTappPlaceholderContainer.getVisibility() != View.GONE) {

                        AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                        alpha.setDuration(250);
                        alpha.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                m_rlTappPlaceholderContainer.setVisibility(View.GONE);
                            }
                        });
                        m_rlTappPlaceholderContainer.startAnimation(alpha);

                        AlphaAnimation alpha2 = new AlphaAnimation(0.0F, 1.0F);
                        alpha2.setDuration(500);
                        _webView.startAnimation(alpha2);
                    }
                }
            }

            // The base callback, the focus request and the "onLoad" visibility notice all run only
            // while the device reports a network connection.
            if (StaticMethods.hasNetworkConnection(SlitteApp.getAppContext())) {
                super.onPageFinished(_webView, _url);

                _webView.requestFocus(View.FOCUS_DOWN);

                if (_webView instanceof ChaynsWebView) {
                    ((ChaynsWebView) _webView).getChaynsCalls().tappVisibilityChanged("onLoad", "onFocus");
                }
            }

            // Cache-only loads report their completion through an event carrying the URL and the
            // WebView.
            if (_iCacheMode == WebSettings.LOAD_CACHE_ONLY && _webView instanceof ChaynsWebView) {
                ((ChaynsWebView) _webView).onLoadFromCacheComplete(new OnLoadFromCacheCompleteEvent(_url, _webView));
            }

            // send DocumentReady to the WebView if requested
            if (_webView instanceof ChaynsWebView && ((ChaynsWebView) _webView).isSendDocumentReady()) {
                // The global information for the tab, which may be null here, is serialised
                // straight into the JavaScript argument.
                final String result = GlobalInformation.getGlobalInformation(tab).toString();
                ((ChaynsWebView) _webView).loadUrl("javascript:ChaynsDocumentReady(" + result + ")");
            }

            // A one-shot request on the WebView that is cleared again after the history has been
            // wiped.
            if (_webView instanceof ChaynsWebView && ((ChaynsWebView) _webView).isClearHistory()) {
                _webView.clearHistory();
                ((ChaynsWebView) _webView).setClearHistory(false);
            }

            // A callback registered for this tapp ID is invoked once as a global JavaScript
            // function and then removed.
            if (tab != null && SlitteApp.getTappCallbacks(tab.getTappID()) != null) {
                _webView.loadUrl("javascript:" + SlitteApp.getTappCallbacks(tab.getTappID()) + "()");
                // Delete callback for this tapp
                SlitteApp.removeTappCallbacks(tab.getTappID());
            }
        }
    }

    @Override
    public void onReceivedError(WebView _webView, int errorCode, String description, String failingUrl) {
        Logger.enter();

        Log.i("WebViewClient", "onReceivedError: " + failingUrl + " message: " + description);
        // Marks the load failed, so the onPageFinished that follows neither marks the tab loaded
        // nor reveals the page.
        m_errorWhileLoading = true;

        // Cancelling the timeout keeps the error screen from being shown a second time when the 60
        // seconds elapse.
        if (m_longLoadRunnable != null) {
            m_reloadHandler.removeCallbacks(m_longLoadRunnable);
        }

        showErrorScreen(_webView);
        _webView.stopLoading();
        _webView.clearView();

        // Leaving the tab not loaded means a later restore does not skip loading it again.
        if (_webView.getTag() instanceof Tab) {
            ((Tab) _webView.getTag()).setUrlLoaded(false);
        }
    }

    /**
     * Does nothing without a placeholder container; otherwise it shows the error text and retry
     * icon and fades out the tab icon.
     */
    private void showErrorScreen(final WebView webView) {
        if (m_rlTappPlaceholderContainer != null) {
            // show error, reload on tap
            m_rlTappPlaceholderContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                    alpha.setDuration(500);
                    alpha.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            m_itvTappErrorIcon.setVisibility(View.GONE);
                            m_tvTappError.setVisibility(View.GONE);
                            // reload URL!
                            Tab tab = (Tab) webView.getTag();
                            if (tab != null) {
                                webView.loadUrl(tab
                                        .getUrl());
                            }
                        }
                    });

                    // One animation instance drives both views, so they fade together and the
                    // listener runs on its end.
                    m_itvTappErrorIcon.startAnimation(alpha);
                    m_tvTappError.startAnimation(alpha);
                }
            });
            m_tvTappError.setVisibility(View.VISIBLE);
            m_itvTappErrorIcon.setVisibility(View.VISIBLE);

            AlphaAnimation alpha1 = new AlphaAnimation(0.0F, 1.0F);
            alpha1.setDuration(500);
            m_itvTappErrorIcon.startAnimation(alpha1);
            m_tvTappError.startAnimation(alpha1);

            // The tab icon is faded out and then set to GONE so that only the error views remain
            // on the placeholder.
            AlphaAnimation alpha2 = new AlphaAnimation(1.0F, 0.0F);
            alpha2.setDuration(500);
            alpha2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_itvTappImage.setVisibility(View.GONE);
                }
            });
            m_itvTappImage.startAnimation(alpha2);
        }
    }

    /**
     * After setToClearHistory, the next history update wipes the history instead of recording the
     * entry, then the flag resets.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Logger.enter();

        if (!m_bToClearHistory) {
            super.doUpdateVisitedHistory(view, url, isReload);
        } else {
            m_bToClearHistory = false;
            view.clearHistory();
        }
    }

    /**
     * Returning null lets the WebView fetch the URL normally; cached copies are served only when
     * both the global setting and the tab's setting are on.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse retval = null;
        final Tab tab = (view.getTag() instanceof Tab) ? (Tab) view.getTag() : null;

        if (SettingsManager.getINSTANCE().isResourceCaching() && tab != null && tab.isResourceCaching()) {
            retval = getResource(url);
        }
        return retval;
    }

    public void setToClearHistory() {
        m_bToClearHistory = true;
    }

    /**
     * Looks the URL up in ResourceManager and opens the stored file under the app path's
     * resources/webview folder by resource id; the encoding defaults to "UTF-8", and null comes
     * back when there is no entry or no stream.
     */
    private WebResourceResponse getResource(String url) {
        WebResourceResponse retval = null;
        WebviewResource resource = ResourceManager.getINSTANCE().getResource(url);

        if (resource != null) {
            InputStream inputStream = FileManager.getInputStream(FileManager.getAppPath(SlitteApp.getAppContext()) + "/resources/webview/" + resource.getId());
            if (inputStream != null) {
                retval = new WebResourceResponse(resource.getMimeType(), resource.getEncoding() != null ? resource.getEncoding() : "UTF-8", inputStream);
            }
        }

        return retval;
    }
}
