/*
 * Hosts one tab's web page inside a configured WebView and connects that page to native features.
 * Construction creates a ChaynsCallsImpl bridge, hands it to the call factories, the ChaynsCalls
 * dispatcher and the two call interfaces, and then sets the user agent, cache and storage
 * settings. loadUrl rewrites every non-javascript URL before loading it: it parses the ## markers,
 * appends the tab's stored extra params from SlitteApp, and adds a bearer header or a POST token.
 * Bus events (network, login, bluetooth, NFC, uploads, push) reach the page either through
 * callbacks registered on the bridge under ChaynsWebViewCallback keys or through injected
 * javascript: URLs. The Tab held in the view tag is shared by most methods, and events only arrive
 * between onResume and onPause.
 */
package com.Renrivo.android.slitte.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothScanFinishedEvent;
import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.GeneralCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnBluetoothEnabledCallback;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnLoadFromCacheCompleteEvent;
import com.Renrivo.android.slitte.events.OnLoggedInEvent;
import com.Renrivo.android.slitte.events.OnLoggedOutEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnPushArrivedEvent;
import com.Renrivo.android.slitte.events.OnRequestPermissionsChangedEvent;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;
import com.Renrivo.android.slitte.manager.BluetoothManagerOld;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBeaconFactory;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory;
import com.Renrivo.android.slitte.web.call.ChaynsFTLFactory;
import com.Renrivo.android.slitte.web.call.ChaynsFlicFactory;
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory;
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory;
import com.Renrivo.android.slitte.web.call.ChaynsOtaFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsSumupPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most page-facing state lives in the bridge held in chaynsWebView. This class keeps only flags
 * derived from URLs, the back-button and bluetooth JS names, and the chrome client. The Tab set
 * with setTag keys the per-tapp params and callbacks stored in SlitteApp.
 */
public class ChaynsWebView extends WebView
{
    public static final String JS_PARAMS_ON_LOAD = "onLoad";
    public static final String JS_PARAMS_ON_FOCUS = "onFocus";
    public static final int FILECHOOSER_RESULTCODE = 4;
    public static final int GEOLOCATION_RESULTCODE = 5;
    public static final int INTENT_ACTION_BLUETOOTH_ENABLE = 16;

    /**
     * Same scale as m_version, which is the versionCode of the system WebView package read in
     * init.
     */
    public static final int WEBVIEW_VERSION_FLICKERING_BUG_RESOLVED = 256410650;
    /**
     * Bridge created first in init; the factories (except ChaynsBeaconFactory), both call
     * interfaces and every event handler go through it for callbacks and the activity.
     */
    private IChaynsWebView chaynsWebView;
    private OnScrollWebViewCallback m_onScrollCallback;
    /**
     * JavaScript expression run by goBack; an empty string means there is none. Set and cleared by
     * initURLTabBackEvent.
     */
    private String m_strBackJSMethodeName = "";



    /**
     * Set to true by reload just before it reloads the tab; read back only through isClearHistory.
     */
    private boolean m_clearHistory;
    /**
     * Set through setHasInitiateFacebookConnect; a successful login runs the page's facebookLogin
     * and resets the flag to false.
     */
    private boolean m_bHasInitiateFacebookConnect;
    /**
     * JS function name used by the bluetooth handlers when no matching ChaynsWebViewCallback is
     * registered; null turns that fallback off.
     */
    private String m_strBluetoothCallback;
    /**
     * versionCode of the system WebView package; stays 0 when the lookup in init throws.
     */
    private int m_version;
    private boolean m_IamKioskMode;
    /**
     * Starts true and changes only through setWebViewLoading.
     */
    private boolean isLoading = true;

    /**
     * Taken from fullheight=1 in the last non-javascript URL, or set directly; true stops
     * injectHeader from adding padding.
     */
    private boolean m_fullHeight;
    /**
     * One-shot flag; reload reads it to bypass its skip rules and then clears it.
     */
    private boolean m_bForceReload;
    /**
     * Kept so onPause, stopHTML5Video, canGoBack and goBack can check for and close a fullscreen
     * custom view.
     */
    private ChaynsWebChromeClient m_webChromeClient;
    private GeneralCallsInterface mGeneralCallsInterface;
    private PaymentCallsInterface mPaymentCallsInterface;
    private boolean m_isRestoredState;
    private ChaynsCalls mChaynsCalls;
    private ICallback m_pullToRefreshCallback;
    private Context _context;
    /**
     * True when the last non-javascript URL loaded contained ##documentready##.
     */
    private boolean m_documentReadySend;

    /**
     * The layout-style constructors call init with no placeholder, progress bar, button or call
     * bridge. No Tab tag is set yet, so ChaynsCallsImpl receives a null Tab.
     */
    public ChaynsWebView(Context context)
    {
        super(context);
        init();
    }

    public ChaynsWebView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ChaynsWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @TargetApi(11)
    public ChaynsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing)
    {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    /**
     * The tag and the pull-to-refresh callback are set before init. This lets ChaynsCallsImpl read
     * the Tab, and lets the progress handler reach the callback at 100 percent.
     */
    public ChaynsWebView(Context context, final View rlTappPlaceholderContainer, final ProgressBar _progressBar, final FloatingActionButton floatingActionButton, ICallback _pulltoRefresh, Tab tab, IChaynsWebView.CallBridge callBridge)
    {
        super(context);
        setTag(tab);
        m_pullToRefreshCallback = _pulltoRefresh;
        init(rlTappPlaceholderContainer, _progressBar, floatingActionButton, callBridge);

    }

    /**
     * Builds the handler list passed to ChaynsCalls. It runs after chaynsWebView is assigned,
     * because all factories except ChaynsBeaconFactory receive the bridge. ChaynsUIFactory is
     * marked as the main webview's.
     */
    private ArrayList<Object> initFactories() {
        ArrayList<Object> retval = new ArrayList<>();
        retval.add(new ChaynsAudioFactory(chaynsWebView));
        retval.add(new ChaynsBeaconFactory());
        retval.add(new ChaynsBluetoothFactory(chaynsWebView));
        retval.add(new ChaynsDataFactory(chaynsWebView));
        retval.add(new ChaynsDialogFactory(chaynsWebView));
        retval.add(new ChaynsLoginFactory(chaynsWebView));
        retval.add(new ChaynsNetworkFactory(chaynsWebView));
        retval.add(new ChaynsNFCFactory(chaynsWebView));
        retval.add(new ChaynsQRCodeFactory(chaynsWebView));
        retval.add(new ChaynsTappFactory(chaynsWebView));
        retval.add(new ChaynsUIActionFactory(chaynsWebView));
        retval.add(new ChaynsUIFactory(chaynsWebView, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW));
        retval.add(new ChaynsGeoLocationFactory(chaynsWebView));
        retval.add(new ChaynsFTLFactory(chaynsWebView));
        retval.add(new ChaynsSumupPaymentFactory(chaynsWebView));
        retval.add(new ChaynsFlicFactory(chaynsWebView));
        retval.add(new ChaynsPaymentFactory(chaynsWebView));
        System.out.println("flavor: standard");
        retval.add(new ChaynsOtaFactory(chaynsWebView));
        return retval;
    }

    private void init()
    {
        init(null, null, null, null);
    }

    /**
     * The context must be an Activity: it is cast here for the bridge and again for the web view
     * client.
     */
    private void init(final View rlTappPlaceholderContainer, final ProgressBar _progressBar, FloatingActionButton floatingActionButton, IChaynsWebView.CallBridge callBridge)
    {
        // Reads the tag, so only a constructor that sets the tag first gives the bridge a Tab.
        chaynsWebView = new ChaynsCallsImpl(this, (Activity) getContext(), (Tab) getTag(), floatingActionButton, callBridge);
        mChaynsCalls = new ChaynsCalls(initFactories());
        mGeneralCallsInterface = new GeneralCallsInterface(mChaynsCalls, chaynsWebView);
        mPaymentCallsInterface = new PaymentCallsInterface(mChaynsCalls, chaynsWebView);
        // Registered on the main bus from construction; onResume and onPause later toggle this
        // registration together with the notification bus.
        EventBus.getInstance().register(this);

        chaynsWebView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        // This anonymous subclass overrides ChaynsWebChromeClient.onProgressChanged, so the window
        // progress feature is not updated for this view.
        m_webChromeClient = new ChaynsWebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
                // Below 100 the bar shows the progress. At 100 it hides, the pull-to-refresh
                // completion fires, and the cache mode goes back to LOAD_DEFAULT. That undoes the
                // LOAD_NO_CACHE set by checkReload, so a no-cache reload lasts for one load.
                if (progress < 100)
                {
                    if (_progressBar != null)
                    {
                        _progressBar.setVisibility(View.VISIBLE);
                        _progressBar.setProgress(progress);
                    }
                }
                else
                {
                    if (_progressBar != null)
                    {
                        _progressBar.setVisibility(View.GONE);
                    }
                    if (m_pullToRefreshCallback != null)
                    {
                        m_pullToRefreshCallback.callback();
                    }

                    getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }
            }
        };

        this.setWebChromeClient(m_webChromeClient);

        // Exposes the resizer object to page scripts under the global name WebViewResizer.
        addJavascriptInterface(new ChaynsWebViewClient.WebViewResizer(getContext(), this), "WebViewResizer");
        // Devices on API 21 whose model name contains nexus draw this view with a software layer.
        if (Build.VERSION.SDK_INT == 21 && Build.MODEL.toLowerCase().contains("nexus"))
        {
            super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = super.getSettings();
        String currentUserAgent = settings.getUserAgentString();

        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo pi;
        // Reads the version code of the system WebView package; if the package is not found, the
        // exception is printed and m_version stays 0.
        try
        {
            pi = packageManager.getPackageInfo("com.google.android.webview", 0);
            m_version = pi.versionCode;

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Worked example of the user agent suffix: app version 120, location 42 and site id parts
        // 11 and 22 append chayns/120 (App; 42; 11-22). Location 378 writes mychayns/ instead of
        // chayns/.
        String SiteID = SlitteApp.getAppContext().getString(
                R.string.site_id1) + "-"
                + SlitteApp.getAppContext().getString(
                R.string.site_id2);
        int locationID = SlitteApp.getAppContext().getResources()
                .getInteger(R.integer.locationid);
        String appVersion = String
                .valueOf(StaticMethods.getVersionCode(SlitteApp
                        .getAppContext()));
        if (locationID == 378)
            currentUserAgent += " mychayns/";
        else
            currentUserAgent += " chayns/";
        currentUserAgent += appVersion + " (App; " + locationID + "; " + SiteID
                + ")";

        settings.setUserAgentString(currentUserAgent);
        // Pinch zoom stays enabled, while the on-screen zoom buttons are hidden on API 11 and up.
        settings.setBuiltInZoomControls(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            settings.setDisplayZoomControls(false);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // JavaScript must stay on, because loadUrl, goBack, injectHeader and the event handlers
        // all drive the page through javascript: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Multiple-window support is what routes the page's new-window requests to
        // ChaynsWebChromeClient.onCreateWindow.
        settings.setSupportMultipleWindows(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Later calls override earlier ones on the same setting. After this block the app cache is
        // enabled with an 8 MiB limit in the cache directory, and the cache mode is LOAD_DEFAULT.
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(true);
        // Geolocation data and web databases share one path under the app's files directory.
        settings.setGeolocationDatabasePath(getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        String strAppCachePath = SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(strAppCachePath);
        settings.setDatabasePath(getContext().getFilesDir().getPath() + "/data/" + getContext().getPackageName() + "/databases/");
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // With false, only the in-memory cache is cleared; disk cache files are kept.
        super.clearCache(false);
        super.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);

        // The client receives the placeholder container, which is null for views built from
        // layouts.
        super.setWebViewClient(new ChaynsWebViewClient((Activity) getContext(), this, rlTappPlaceholderContainer));


    }

    /**
     * Pairs with onPause: bus events reach this view only between the two calls. The header
     * padding is injected again on each resume.
     */
    public void onResume()
    {
        super.onResume();
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);

        injectHeader();

    }

    /**
     * Adds top padding equal to the action bar height to the page body; a height of 56 gives
     * padding-top:56px !important. It is skipped without an inject-header Tab or when the page is
     * full height. Each call appends the rule again with the same value.
     */
    public void injectHeader()
    {
        Tab tab = null;

        if (getTag() != null && getTag() instanceof Tab)
        {
            tab = (Tab) getTag();
        }

        if (tab != null && tab.isInjectHeader() && !isFullHeight())
        {
            loadUrl("javascript:(function() { document.body.style.cssText += 'padding-top:" + ActionBarManager.getActionBarHeightForWebView() + "px !important';})()");
        }
    }

    /**
     * Stops the FTL game, leaves both buses and closes any fullscreen video. Each unregister is
     * guarded on its own, so a failure on the first does not skip the rest.
     */
    public void onPause()
    {
        super.onPause();

        chaynsWebView.enabledFTLGame(false);

        try
        {
            EventBus.getInstance().unregister(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            EventBus.getNotificationInstance().unregister(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (m_webChromeClient != null && m_webChromeClient.isCustomViewActive())
        {
            m_webChromeClient.onHideCustomView();
        }
    }

    /**
     * Returns the IChaynsWebView bridge, not the ChaynsCalls dispatcher.
     */
    public IChaynsWebView getChaynsCalls()
    {
        return chaynsWebView;
    }

    public GeneralCallsInterface getGeneralCallsInterface()
    {
        return mGeneralCallsInterface;
    }

    public void stopHTML5Video()
    {
        if (m_webChromeClient != null && m_webChromeClient.isCustomViewActive())
        {
            m_webChromeClient.onHideCustomView();
        }

    }


    public void setWebViewClient(WebViewClient client)
    {
        super.setWebViewClient(client);
    }

    /**
     * Delegates with a no-op callback, so single-argument loads also get the marker parsing and
     * URL rewriting.
     */
    public void loadUrl(String url)
    {
        loadUrl(url, new ICallback()
        {
            @Override
            public void callback()
            {

            }
        });

    }

    /**
     * javascript: URLs run as they are and fire the callback at once. Other URLs are scanned for
     * ## markers and get the tab's stored extra params. They may get a bearer header or a POST
     * body, and pass through SlitteURLHelper.replaceURLParams before loading.
     */
    public void loadUrl(String _strUrl, final ICallback _callback)
    {

        Tab tab = null;
        if (getTag() != null && getTag() instanceof Tab)
        {
            tab = (Tab) getTag();
        }
        Logger.enter();
        if (_strUrl != null && _strUrl.toLowerCase().startsWith("javascript:"))
        {
            super.loadUrl(_strUrl);
            if (_callback != null)
            {
                _callback.callback();
            }
        }
        else
        {
            // Any URL containing .pdf anywhere is wrapped in an embedded document viewer URL; the
            // original URL follows unencoded.
            if (_strUrl != null && _strUrl.toLowerCase().contains(".pdf"))
            {
                _strUrl = "http://docs.google.com/gview?embedded=true&url=" + _strUrl;
            }


            if (_strUrl != null)
            {
                String strParams = "";
                String[] straArgs = _strUrl.split("##");
                if (straArgs != null)
                {
                    for (int i = 0; i < straArgs.length; i++)
                    {
                        //region  << Search behind captionbutton= >>
                        if (straArgs[i].toLowerCase().contains("captionbutton="))
                        {
                            strParams = straArgs[i];
                            initURLTabCaptionButton(strParams);
                        }
                        //endregion

                        //region << Search onActivate= >>
                        else if (straArgs[i].toLowerCase().contains("onactivate="))
                        {
                            // Only the text between the first and second = is used, cut at any (.
                            // So onActivate=show() registers show, and later visibility changes
                            // run javascript:show("value").
                            String[] straArgs2 = straArgs[i].split("=");
                            if (straArgs2 != null && straArgs2.length >= 2)
                            {
                                String method = straArgs2[1];
                                if (method != null)
                                {
                                    if (method.contains("("))
                                    {
                                        method = method.substring(0, method.indexOf("("));
                                    }
                                }

                                final String fCallback = method;
                                this.chaynsWebView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
                                    @Override
                                    public void callback(String Value) {

                                        loadUrl("javascript:" + fCallback + "(\"" + Value + "\")");
                                    }
                                });
                            }
                        }
                        //endregion
                    }
                }

                // Both flags are recomputed on every non-javascript load, so they describe the
                // latest URL.
                m_documentReadySend = _strUrl.toLowerCase().contains("##documentready##");
                m_fullHeight = _strUrl.toLowerCase().contains("fullheight=1");

                // Posts an NFC-on event on the UI thread, only on NFC-capable devices; reset posts
                // the matching off event.
                if (_strUrl.toLowerCase().contains("##usenfc##")
                        && StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
                {
                    this.chaynsWebView.getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EventBus.getInstance().post(new OnNFCEvent(true));
                        }
                    });
                }
                Map<String, String> header = new HashMap<>();
                if(tab != null)
                {
                    String extraParams = SlitteApp.getTappURLParam(tab.getTappID());
                    if(extraParams != null)
                    {
                        if(_strUrl.contains("?"))
                        {
                            _strUrl = _strUrl + "&" + extraParams;
                        }
                        else
                        {
                            _strUrl = _strUrl + "?" + extraParams;
                        }
                    }
                }
                // The bearer header needs a tab flagged to send it, an HTTPS tab URL and a
                // non-null web token.
                if (tab != null && tab.isSendAuthenticationHeader() && tab.isURLHTTPS() && LoginManager.getInstance().getWebToken() != null)
                {
                    header.put("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                }
                boolean loadPost = false;
                // POST mode has the same HTTPS and token conditions and sends the token as a form
                // field in the body. postUrl takes no headers, so the bearer header is not sent in
                // that mode.
                if (tab != null && tab.isLoadPostURL() && tab.isURLHTTPS() && LoginManager.getInstance().getWebToken() != null)
                {
                    loadPost = true;
                }
                byte[] postData = null;
                if (loadPost)
                {
                    postData = ("TobitAccessToken=" + LoginManager.getInstance().getWebToken()).getBytes();
                }
                // If the user is not yet logged in for either marker, a login starts and the URL
                // loads without replaceURLParams. In both of these branches _callback is not
                // invoked, unlike the last branch.
                if (_strUrl.toLowerCase().contains("##facebookconnect##")
                        || _strUrl.toLowerCase().contains("##facebook-tobitcardlink##"))
                {
                    if (!LoginManager.getInstance().isFBLoggedIn())
                    {
                        LoginManager.getInstance().login(chaynsWebView.getActivity(), true);
                        if (loadPost)
                        {
                            super.postUrl(_strUrl, postData);
                        }
                        else
                        {
                            super.loadUrl(_strUrl, header);
                        }
                    }
                    else
                    {
                        if (loadPost)
                        {
                            super.postUrl(SlitteURLHelper.replaceURLParams(_strUrl), postData);
                        }
                        else
                        {
                            super.loadUrl(SlitteURLHelper.replaceURLParams(_strUrl), header);
                        }
                    }

                }
                else
                {
                    if (loadPost)
                    {
                        super.postUrl(SlitteURLHelper.replaceURLParams(_strUrl), postData);

                    }
                    else
                    {
                        super.loadUrl(SlitteURLHelper.replaceURLParams(_strUrl), header);

                    }
                    if (_callback != null)
                    {
                        _callback.callback();
                    }
                }
            }

        }

    }


    /**
     * Reloads the event's own web view with the event URL, but only while a network connection
     * exists.
     */
    @SuppressWarnings("unused")
    public void onLoadFromCacheComplete(OnLoadFromCacheCompleteEvent _event)
    {
        if (_event.getWebView() != null && StaticMethods
                .hasNetworkConnection(getContext()))
        {
            _event.getWebView().loadUrl(_event.getURL());
        }
    }


    /**
     * Parses a captionbutton segment. A single piece can show or hide the button. Otherwise the
     * text after = splits at commas into a label and a JS function:
     * captionbutton="Save%20it",save() gives the label Save it and the function save().
     */
    public void initURLTabCaptionButton(String _strParams)
    {
        Logger.enter();
        if (this != null && _strParams != null)
        {
            String[] straParams = _strParams.split("=");
            if (straParams != null && straParams.length == 1)
            {
                if (_strParams.toLowerCase().contains("slitte://showcaptionbutton"))
                {
                    EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) this.getTag(), true));
                }
                else if (_strParams.toLowerCase().contains("slitte://hidecaptionbutton"))
                {
                    EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(null, (Tab) this.getTag(), false));
                }

            }
            else if (straParams != null && straParams.length >= 2)
            {
                String[] straParams2 = straParams[1].split(",");
                if (straParams2 != null && straParams2.length >= 2)
                {
                    // Literal quotes are stripped before URL decoding, so a %22 in the label
                    // survives as a quote.
                    String strButtonText = straParams2[0].replace("\"", "").trim();
                    String strJSFunction = straParams2[1].trim();
                    try
                    {
                        strButtonText = URLDecoder.decode(strButtonText, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    // The holder is an inner-class instance of the manager singleton; it carries
                    // this view together with the label and the function.
                    ActionBarWebButtonManager.WebButtonDataHolder dataHolder = ActionBarWebButtonManager.getInstance().new WebButtonDataHolder();
                    dataHolder.strButtonText = strButtonText;
                    dataHolder.strMethodeName = strJSFunction;
                    dataHolder.webView = this;
                    EventBus.getInstance().post(new OnSaveWebButtonMethodEvent(dataHolder, (Tab) this.getTag(), true));


                }
            }
        }
    }

    /**
     * True when any one of the four handlers in goBack would act.
     */
    public boolean canGoBack()
    {
        return !TextUtils.isEmpty(m_strBackJSMethodeName)
                || chaynsWebView.hasCallback(ChaynsWebViewCallback.BACK_BUTTON)
                || super.canGoBack()
                || (m_webChromeClient != null && m_webChromeClient.isCustomViewActive());
    }

    @Override
    public void goBack()
    {
        Logger.enter();
        // Priority order: close fullscreen video, then the page's back expression, then a
        // BACK_BUTTON callback, then history. Only the first that applies runs.
        if (m_webChromeClient != null && m_webChromeClient.isCustomViewActive())
        {
            m_webChromeClient.onHideCustomView();
        }
        else if (!TextUtils.isEmpty(m_strBackJSMethodeName))
        {
            // super.loadUrl bypasses this class's marker parsing and URL rewriting.
            super.loadUrl("javascript:" + m_strBackJSMethodeName);
        }
        else if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BACK_BUTTON))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null);
        }
        else if (super.canGoBack())
        {
            super.goBack();
        }
    }

    /**
     * A REFRESH_REQUESTED callback lets the page handle the refresh. Otherwise the watchdog is
     * cleared and the tab URL reloads without cache, and the stored extra params are dropped once
     * the load is issued. The tag must hold a Tab.
     */
    public void checkReload()
    {
        if(chaynsWebView.hasCallback(ChaynsWebViewCallback.REFRESH_REQUESTED))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.REFRESH_REQUESTED).callback(null);
        }
        else
        {
            final Tab tabTag = (Tab)this.getTag();
            getChaynsCalls().setWatchDog(null);
            this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            loadUrl(tabTag.getUrl(), new ICallback() {
                @Override
                public void callback()
                {
                    if(tabTag != null)
                    {
                        SlitteApp.removeTappURLParam(tabTag.getTappID());
                    }
                }
            });
        }

    }

    /**
     * An ADMIN_SWITCH callback receives 1 in admin user mode and 0 otherwise. Without one, the tab
     * reloads as in checkReload but keeps the current cache mode.
     */
    public void checkAdminReload()
    {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.ADMIN_SWITCH))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.ADMIN_SWITCH).callback(((SlitteActivity.getInstance().getUserMode() == Globals.eUserModes.Admin) ? 1 : 0));
        }
        else
        {
            final Tab tabTag = (Tab) this.getTag();
            getChaynsCalls().setWatchDog(null);
            loadUrl(tabTag.getUrl(), new ICallback()
            {
                @Override
                public void callback()
                {
                    if (tabTag != null)
                    {
                        SlitteApp.removeTappURLParam(tabTag.getTappID());
                    }
                }
            });
        }

    }

    /**
     * Clears page-registered state: all callbacks are removed. The WATCHDOG callback is put back
     * only if the watchdog options report an ongoing run; otherwise the watchdog is cleared. NFC,
     * bluetooth scan, FTL game, keep-screen-on, orientation, overscroll and background return to
     * defaults.
     */
    public void reset() {
        IValueCallback watchDogCallback = null;
        if (chaynsWebView.getWatchDogOptions() != null && chaynsWebView.getWatchDogOptions().isOngoing() && chaynsWebView.hasCallback(ChaynsWebViewCallback.WATCHDOG))
            watchDogCallback = chaynsWebView.getCallback(ChaynsWebViewCallback.WATCHDOG);
        else
            chaynsWebView.setWatchDog(null);
        chaynsWebView.removeCallbacks();
        if (watchDogCallback != null)
            chaynsWebView.setCallback(ChaynsWebViewCallback.WATCHDOG, watchDogCallback);
        setKeepScreenOn(false);
        EventBus.getInstance().post(new OnNFCEvent(false));
        // -2 marks that no screen orientation was saved
        if (chaynsWebView.getActivity() != null && SlitteApp.getCurrentScreenOrientation() != -2) {
            chaynsWebView.getActivity().setRequestedOrientation(SlitteApp.getCurrentScreenOrientation());
            SlitteApp.setCurrentScreenOrientation(-2);
        }
        chaynsWebView.enableBluetoothScan(false);
        chaynsWebView.enabledFTLGame(false);
        chaynsWebView.setOverScrollMode(WebView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        chaynsWebView.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
    }


    public void initURLTabBackEvent(String _strParams)
    {
        Logger.enter();
        if (this != null && _strParams != null)
        {
            String[] straParams = _strParams.split(",");
            if (straParams != null && straParams.length == 1)
            {
                if (_strParams.toLowerCase().contains("slitte://hidebackbutton"))
                {
                    m_strBackJSMethodeName = "";
                }

            }
            else if (straParams != null && straParams.length >= 2)
            {
                if (_strParams.toLowerCase().contains("slitte://showbackbutton"))
                {

                    String strJSFunction = straParams[1].trim();
                    m_strBackJSMethodeName = strJSFunction;

                }
            }
        }
    }

    public void setClearHistory(boolean _clearHistory)
    {
        m_clearHistory = _clearHistory;
    }

    public boolean isClearHistory()
    {
        return m_clearHistory;
    }


    public void setHasInitiateFacebookConnect(boolean _value)
    {
        m_bHasInitiateFacebookConnect = _value;
    }

    public void setFullHeight(boolean _fullHeight)
    {
        m_fullHeight = _fullHeight;
    }

    public boolean isFullHeight()
    {
        return m_fullHeight;
    }

    /**
     * Backslashes are escaped first, so the backslashes added afterwards are not doubled. a"b
     * becomes a\"b and a\b becomes a\\b, so the result works inside either quote style. null gives
     * an empty string.
     */
    private static String escapeJsString(String _value)
    {
        if (_value == null)
        {
            return "";
        }
        return _value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Stores the value as the tab's extra URL param, which loadUrl appends on the next load of
     * that tab.
     */
    public void setRequestPermissionURLParams(String _value)
    {
        Tab tab = (Tab) this.getTag();
        if (tab != null)
        {
            SlitteApp.addTappURLParam(tab.getTappID(), _value);
        }
    }

    public void setBluetoothCallbackFunction(String _callback)
    {
        setBluetoothCallbackFunction(_callback, false);
    }

    /**
     * A null name stops the old bluetooth manager's scan and a name starts it; with _onlyCallback
     * true, the name changes and the scan is left alone.
     */
    public void setBluetoothCallbackFunction(String _callback, boolean _onlyCallback)
    {
        m_strBluetoothCallback = _callback;
        if (!_onlyCallback)
        {
            if (m_strBluetoothCallback == null)
            {
                BluetoothManagerOld.getInstance().stopScan();
            }
            else
            {
                BluetoothManagerOld.getInstance().startScan();
            }
        }
    }

    /**
     * When the connection comes back, a tab whose URL has not loaded yet is loaded. Every non-null
     * event, connected or not, also goes to a NETWORK_LISTENER callback.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onNetworkChangeEvent(final OnNetworkChangeEvent _event)
    {
        if (_event != null)
        {
            if (_event.getResponse() != null && _event.getResponse().isConnected())
            {
                Tab tab = (Tab) getTag();
                if (tab != null && !tab.isUrlLoaded())
                {
                    loadUrl(tab.getUrl());
                }
            }
            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NETWORK_LISTENER))
            {
                chaynsWebView.getCallback(ChaynsWebViewCallback.NETWORK_LISTENER).callback(_event.getResponse());
            }
        }
    }

    /**
     * Runs on the UI thread. If the tab has a stored extra param, history is cleared and the tab
     * reloads with the param appended; the param stays stored because the load callback is empty.
     * A REQUEST_PERMISSION callback then gets the result once and is removed.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onRequestPermissionsChangedEvent(final OnRequestPermissionsChangedEvent _event)
    {
        Logger.enter();
        if (chaynsWebView.getActivity() != null)
        {
            chaynsWebView.getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Tab tab = (Tab) ChaynsWebView.this.getTag();
                    if (tab != null)
                    {
                        String param = SlitteApp.getTappURLParam(tab.getTappID());
                        if (param != null)
                        {
                            ChaynsWebView.this.clearHistory();
                            loadUrl(tab.getUrl(), new ICallback()
                            {
                                @Override
                                public void callback()
                                {
                                }
                            });
                        }

                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.REQUEST_PERMISSION))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.REQUEST_PERMISSION).callback(_event.isSuccess());
                            chaynsWebView.removeCallback(ChaynsWebViewCallback.REQUEST_PERMISSION);
                        }
                    }
                }
            });
        }
    }

    /**
     * On logout only the bridge's token check runs, on the UI thread.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onLoggedOutEvent(OnLoggedOutEvent _event)
    {
        if (chaynsWebView.getActivity() != null)
        {
            chaynsWebView.getActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    chaynsWebView.checkAccessTokenChange();
                }
            });
        }
    }

    /**
     * The LOGIN callback is one-shot and fires on failure too, before any UI-thread work. On
     * success the tab reloads if it has a stored extra param; otherwise the bridge checks for a
     * token change.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onLoggedInEvent(OnLoggedInEvent _event)
    {
        if (chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN) != null)
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN).callback(_event.isSuccess());
            chaynsWebView.removeCallback(ChaynsWebViewCallback.LOGIN);
        }
        if (_event.isSuccess())
        {
            if (chaynsWebView.getActivity() != null)
            {
                chaynsWebView.getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Tab tab = (Tab) ChaynsWebView.this.getTag();
                        if (tab != null)
                        {
                            String param = SlitteApp.getTappURLParam(tab.getTappID());
                            if (param != null)
                            {
                                loadUrl(tab.getUrl(), new ICallback()
                                {
                                    @Override
                                    public void callback()
                                    {
                                    }
                                });
                            } else
                            {
                                chaynsWebView.checkAccessTokenChange();
                            }
                        }
                    }
                });
            }
            if (m_bHasInitiateFacebookConnect && chaynsWebView.getActivity() != null)
            {
                chaynsWebView.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String strFacebookId = LoginManager.getInstance().getFBID();
                        String strFacebookName = LoginManager.getInstance().getName();
                        strFacebookName = escapeJsString(strFacebookName == null ? "" : strFacebookName.trim());
                        // Builds one string argument: id 12 and name Ann B give
                        // javascript:facebookLogin('"12","Ann B","0"'). The name is escaped for
                        // both quote styles; the id is inserted as is.
                        String strParams = "\"" + (strFacebookId == null ? "" : strFacebookId) + "\"";
                        strParams += "," + "\"" + strFacebookName + "\"";
                        strParams += "," + "\"" + ((0) + "") + "\"";
                        loadUrl("javascript:facebookLogin('" + strParams + "')");
                        m_bHasInitiateFacebookConnect = false;
                    }
                });
            }
        }
    }

    /**
     * The BLUETOOTH callback takes precedence; otherwise the JS function receives the device as
     * JSON. Nothing is posted without an activity or any receiver, and the callback stays
     * registered for more devices.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onBluetoothDeviceFoundEvent(final OnBluetoothDeviceFoundEvent _event)
    {
        if (chaynsWebView.getActivity() != null)
        {
            if (m_strBluetoothCallback != null || chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH))
            {
                chaynsWebView.getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(_event.getDevice());
                        }
                        else
                        {
                            loadUrl("javascript:" + m_strBluetoothCallback + "(" + _event.getDevice().toJSON() + ")");
                        }
                    }
                });
            }
        }
    }


    @Subscribe
    public void onBluetoothScanFinishedEvent(OnBluetoothScanFinishedEvent _event)
    {
        // the page's search hears when the scan ends
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(_event.isScanFinished());
        }
    }

    /**
     * Read data goes to BLUETOOTH_WRITE if it is registered; otherwise it goes to the JS function
     * as an escaped single-quoted string. The callback stays registered for further data.
     */
    @Subscribe
    public void onBluetoothDeviceReadDataEvent(final OnBluetoothDeviceReadDataEvent _event)
    {
        if (chaynsWebView.getActivity() != null)
        {
            if (m_strBluetoothCallback != null || chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))
            {
                chaynsWebView.getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        Logger.e("Bluetooth Data: " + _event.getData());
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE).callback(_event.getData());
                        }
                        else
                        {
                            loadUrl("javascript:" + m_strBluetoothCallback + "('" + escapeJsString("" + _event.getData()) + "')");
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the first registered of BLUETOOTH_CONNECT, BLUETOOTH and BLUETOOTH_WRITE receives the
     * error, and it is then removed. With none of them registered, the JS function gets the error
     * and its name is cleared, so later events skip that fallback.
     */
    @Subscribe
    public void onBluetoothErrorEvent(final OnBluetoothErrorEvent _event)
    {
        if (chaynsWebView.getActivity() != null)
        {
            if (m_strBluetoothCallback != null
                    || chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT)
                    || chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH)
                    || chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))
            {
                chaynsWebView.getActivity().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT).callback(_event.getError());
                            chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT);
                        }
                        else if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH).callback(_event.getError());
                            chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH);
                        }
                        else if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE).callback(_event.getError());
                            chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE);
                        }
                        else
                        {
                            loadUrl("javascript:" + m_strBluetoothCallback + "('" + _event.getError() + "')");
                            m_strBluetoothCallback = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * The enabled state is read before switching threads. The callback is checked again on the UI
     * thread, since it can be removed in between, and it is removed after one answer.
     */
    @Subscribe
    public void onBluetoothEnabledCallback(OnBluetoothEnabledCallback _event)
    {
        if (chaynsWebView.getActivity() != null)
        {
            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED))
            {
                final boolean enabled = BluetoothManagerOld.getInstance().isBluetoothEnabled();
                chaynsWebView.getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED).callback(enabled);
                            chaynsWebView.removeCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED);
                        }
                    }
                });
            }
        }
    }

    /**
     * Acts only for a tab with a URL, and does nothing while a picture is being chosen;
     * onChoosePictureEvent clears that flag.
     */
    public void facebookReload()
    {
        Logger.enter();
        Tab tabTag = (Tab) getTag();
        if (tabTag == null)
        {
            Log.e("reload: ", "Args waren null!");
        } else if (TextUtils.isEmpty(tabTag.getUrl()))
        {
            Log.i("reload: ", "Kein URLTab");
        } else
        {
            if (!chaynsWebView.isChoosePicture())
            {
                chaynsWebView.checkAccessTokenChange();
            }

        }
    }

    public void setForceReloadOnNextLoad(boolean _bForceReload)
    {
        Logger.enter();
        m_bForceReload = _bForceReload;
    }

    /**
     * First, a loaded tab with stored tapp callbacks runs them as JavaScript, and they are
     * removed. Otherwise, when the bridge's token check returns false, the URL reloads only if no
     * ACCESS_TOKEN_CHANGE callback exists or a reload was forced.
     */
    @Override
    public void reload()
    {
        Logger.enter();
        Tab tabTag = null;
        if (getTag() != null)
        {
            tabTag = (Tab) getTag();
        }

        if (tabTag == null)
        {
            Log.e("reload: ", "Args waren null!");
            return;
        } else
        {
            if (TextUtils.isEmpty(tabTag.getUrl()))
            {
                Log.i("reload: ", "Kein URLTab");
            } else
            {
                if (tabTag != null && tabTag.isUrlLoaded() && SlitteApp.getTappCallbacks(tabTag.getTappID()) != null)
                {

                    loadUrl("javascript:" + SlitteApp.getTappCallbacks(tabTag.getTappID()));
                    SlitteApp.removeTappCallbacks(tabTag.getTappID());
                } else if (!chaynsWebView.checkAccessTokenChange())
                {
                    if (chaynsWebView.getCallback(ChaynsWebViewCallback.ACCESS_TOKEN_CHANGE) == null || m_bForceReload)
                    {
                        if (!m_bForceReload)
                        {
                            boolean noRefresh = !tabTag.getUrl().toLowerCase().contains("##refresh##");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && tabTag.isUrlLoaded() && (tabTag.getUrl().toLowerCase().contains("##norefresh##") || noRefresh))
                            {
                                Log.i("reload", "");
                                return;
                            }
                        }
                        // The force flag is used up by this reload, and the load callback drops
                        // the stored params once the load is issued.
                        m_bForceReload = false;
                        this.setClearHistory(true);
                        final Tab finalTabTag = tabTag;
                        if(finalTabTag != null)
                        {
                            loadUrl(tabTag.getUrl(), new ICallback()
                            {
                                @Override
                                public void callback()
                                {
                                    SlitteApp.removeTappURLParam(finalTabTag.getTappID());
                                }
                            });
                        }

                    }
                }
            }
        }
    }

    public void setAdditionalParams(String _strParams)
    {
        Logger.enter();
        Tab tabTag = (Tab) getTag();
        if (tabTag == null)
        {
            Log.e("setAdditionalParams", "Args waren null!");
            return;
        } else
        {
            String strBaseUrl = tabTag.getUrl();

            if (TextUtils.isEmpty(strBaseUrl))
            {
                Log.i("setAdditionalParams", "Kein URLTab");
            }
            else
            {
                if (strBaseUrl.contains("?"))
                {
                    if (_strParams.startsWith("?"))
                    {
                        _strParams = _strParams.substring(1);
                    }
                } else
                {
                    if (_strParams.startsWith("?") || _strParams.startsWith("&"))
                    {
                        _strParams = _strParams.substring(1);
                    }
                }
                Tab tab = (Tab) this.getTag();
                if (tab != null)
                {
                    SlitteApp.addTappURLParam(tab.getTappID(), _strParams);
                }
            }
        }

    }

    /**
     * Runs on the UI thread. With an account, NFC_PERSONID gets its person id; without one it gets
     * the RFID or an empty string. NFC_RFID separately gets the RFID or an empty string. No
     * callback is removed, so each card read fires them again.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onProCard(final OnProCardEvent _event)
    {
        Logger.enter();
        if (chaynsWebView.getActivity() != null)
        {
            chaynsWebView.getActivity().runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)
                            || chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
                    {
                        if (_event != null && _event.getAccount() != null)
                        {
                            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
                            {
                                chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(_event.getAccount().getPersonId());
                            }
                        }
                        else
                        {
                            String rfid = "";
                            if (_event != null && _event.getRFID() != null)
                            {
                                rfid = _event.getRFID();
                            }
                            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID))
                            {
                                chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(rfid);
                            }
                        }
                    }
                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID))
                    {
                        String rfid = "";
                        if (_event != null && _event.getRFID() != null)
                        {
                            rfid = _event.getRFID();
                        }
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID))
                        {
                            chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RFID).callback(rfid);
                        }
                    }
                }
            });
        }

    }


    /**
     * Delivers the picture URL to UPLOAD_IMAGE once, and always clears the choose-picture flag
     * that facebookReload checks. It needs the bridge's activity.
     */
    @Subscribe
    public void onChoosePictureEvent(final OnChoosePictureEvent _event)
    {
        chaynsWebView.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (chaynsWebView.hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE))
                {
                    chaynsWebView.getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE).callback(_event.getURL());
                    chaynsWebView.removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);
                }
                chaynsWebView.setIsChoosePicture(false);
            }
        });

    }

    /**
     * A FILE_CHOOSER callback receives the response once, and the upload server URL is cleared at
     * the same time.
     */
    @Subscribe
    public void onFileUploadResultEvent(final OnFileUploadResultEvent event)
    {
        if (event == null) return;
        chaynsWebView.getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (chaynsWebView.hasCallback(ChaynsWebViewCallback.FILE_CHOOSER))
                {
                    chaynsWebView.getCallback(ChaynsWebViewCallback.FILE_CHOOSER).callback(event.getResponse());
                    chaynsWebView.removeCallback(ChaynsWebViewCallback.FILE_CHOOSER);
                    chaynsWebView.setFileUploadServerUrl(null);
                }
            }
        });
    }

    /**
     * Every event goes to NFC_RECOGNITION. On a disconnect with a pending silent-disconnect
     * callback, that callback is stored for the tab and cleared; reload later runs it as
     * JavaScript. Any other event drops the tab's stored callbacks.
     */
    @Subscribe
    public void onNFCCardRecognitionEvent(final OnNFCCardRecognitionEvent event)
    {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event);
        }

        if (chaynsWebView.getNFCSilentDisconnectCallback() != null && event != null && !event.isConnected())
        {
            if (getTag() instanceof Tab)
            {
                Tab tab = (Tab) getTag();
                if (tab != null)
                {
                    SlitteApp.addTappCallback(tab.getTappID(), chaynsWebView.getNFCSilentDisconnectCallback());
                    chaynsWebView.setNFCSilentDisconnectCallback(null);
                }

            }

        }
        else if(getTag() instanceof Tab)
        {
            Tab tab = (Tab) getTag();
            if(tab != null)
            {
                SlitteApp.removeTappCallbacks(tab.getTappID());
            }
        }
    }

    /**
     * The push message is inserted unquoted as a JavaScript expression and sent as a bubbling
     * chaynsPush event on window, with the message in chaynsData. Posting to the view runs the
     * load on the view's thread.
     */
    @Subscribe
    public void onPushArrivedEvent(final OnPushArrivedEvent event)
    {
        if (event == null) return;

        ChaynsWebView.this.post(new Runnable() {
            @Override
            public void run() {
                String push = "var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});";
                push += "if (typeof chaynsEventPush != 'undefined'){chaynsEventPush.chaynsData = " + event.getPushMessage() + ";window.dispatchEvent(chaynsEventPush);}";
                ChaynsWebView.this.loadUrl("javascript:" + push);
            }
        });
    }

    /**
     * CLOSE_INTERNAL and SPEECH_TO_TEXT callbacks stay registered after firing, unlike QR_CODE.
     */
    public void closeInternalFired(String _object)
    {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.CLOSE_INTERNAL))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.CLOSE_INTERNAL).callback(_object);
        }
    }

    public void fireSpeechToTextCallback(ArrayList<String> text)
    {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT).callback(text);
        }
    }

    public boolean isSendDocumentReady()
    {
        return m_documentReadySend;
    }

    /**
     * One-shot: the callback is removed after it delivers the result.
     */
    public void fireQRCodeResult(String _result)
    {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE))
        {
            chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE).callback(_result);
            chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE);
        }
    }

    /**
     * NFC counts as enabled while the page listens for either person ids or RFIDs.
     */
    public boolean isNFCEnabled()
    {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)
                || chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCRecognitionOn()
    {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn()
    {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn()
    {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

    public void setIsRestoredState(boolean _restoredState)
    {
        m_isRestoredState = _restoredState;
    }

    public boolean isRestoredState()
    {
        return m_isRestoredState;
    }


    /**
     * Passes the new horizontal and vertical offsets to the listener after the default handling.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (m_onScrollCallback != null)
        {
            m_onScrollCallback.onScroll(l, t);
        }
    }

    public void setOnScrollListener(OnScrollWebViewCallback _listener)
    {
        m_onScrollCallback = _listener;
    }

    public int getWebViewVersion()
    {
        return m_version;
    }

    public void setIamKioskMode(boolean iamKioskMode)
    {
        m_IamKioskMode = iamKioskMode;
    }

    public boolean iamKioskMode()
    {
        return m_IamKioskMode;
    }

    public boolean isWebViewLoading()
    {
        return isLoading;
    }

    public void setWebViewLoading(boolean _loading)
    {
        isLoading = _loading;
    }

    public interface OnScrollWebViewCallback
    {
        void onScroll(int left, int top);
    }

    /**
     * Handles new windows, fullscreen custom views such as HTML5 video, titles, geolocation
     * prompts and routing of console errors. A non-null mTempCustomView means a fullscreen view is
     * shown, and mCallback then belongs to that view.
     */
    public class ChaynsWebChromeClient extends WebChromeClient
    {
        private FrameLayout customViewContainer;
        private android.webkit.WebChromeClient.CustomViewCallback mCallback;
        private View mTempCustomView;
        private View mVideoProgressView;

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
        {


            // A WebView that is never attached receives the new window. Whenever it starts loading
            // a page, it opens that URL in WebActivity with the location name as title and the
            // favicon.
            WebView targetWebView = new WebView(chaynsWebView.getActivity());
            targetWebView.setWebViewClient(new WebViewClient()
            {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    Intent intent = new Intent(chaynsWebView.getActivity(), WebActivity.class);
                    intent.putExtra("INTENT_EXTRA_URL_EXTERN", url);
                    String title = SlitteApp.getAppContext().getString(R.string.location_name);
                    intent.putExtra("INTENT_EXTRA_TITLE", title);
                    intent.putExtra("INTENT_EXTRA_ICON", favicon);
                    chaynsWebView.getActivity().startActivity(intent);
                }
            });
            // Handing the view back through the transport message and returning true reports the
            // window as created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(targetWebView);
            resultMsg.sendToTarget();
            return true;
        }

        /**
         * Does nothing unless a custom view is shown. Otherwise it removes the view, shows the
         * action bar again and tells the stored callback the view is gone.
         */
        @Override
        public void onHideCustomView()
        {
            super.onHideCustomView();
            if (mTempCustomView != null)
            {
                if (customViewContainer != null)
                {
                    customViewContainer.setVisibility(View.GONE);
                    mTempCustomView.setVisibility(View.GONE);
                    customViewContainer.removeView(mTempCustomView);
                }
                if (chaynsWebView.getActivity() instanceof BaseFragmentWebActivity && ((BaseFragmentWebActivity) chaynsWebView.getActivity()).getSupportActionBar() != null)
                {
                    ((BaseFragmentWebActivity) chaynsWebView.getActivity()).getSupportActionBar().show();
                }


                mTempCustomView = null;
                mCallback.onCustomViewHidden();
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster()
        {
            return null;
        }

        /**
         * Inflated on first use and reused for later videos.
         */
        @Override
        public View getVideoLoadingProgressView()
        {
            if (mVideoProgressView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return mVideoProgressView;
        }


        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            chaynsWebView.getActivity().setTitle(title);
        }

        /**
         * Scales 0 to 100 onto the window progress range 0 to 10000.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            chaynsWebView.getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);

        }

        /**
         * Total vertical scroll range of the outer view.
         */
        public int getContentHeight()
        {
            return ChaynsWebView.this.computeVerticalScrollRange();

        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // the user decides for the page's origin; the answer is not kept
            DialogManager.show(chaynsWebView.getActivity(), null, getContext().getString(R.string.geolocation_prompt, origin),
                    getContext().getString(R.string.ok), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View _view)
                        {
                            callback.invoke(origin, true, false);
                        }
                    }, getContext().getString(R.string.cancel), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View _view)
                        {
                            callback.invoke(origin, false, false);
                        }
                    }, false);
        }


        /**
         * For ERROR messages, each registered key found as a substring of the text fires its
         * listener with the line number, 0, the source id and the message; several keys can fire
         * for one message. The default handling runs either way.
         */
        public boolean onConsoleMessage(ConsoleMessage consoleMessage)
        {
            if (chaynsWebView.getErrorListener() != null && consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR)
            {
                for (Map.Entry<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> entry :
                        chaynsWebView.getErrorListener().entrySet())
                {
                    String key = entry.getKey();
                    if (consoleMessage.message() != null && consoleMessage.message().contains(key))
                    {
                        IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> callback = entry.getValue();
                        callback.callback(new AddErrorListenerCall.AddErrorListenerCallResponse(consoleMessage.lineNumber(), 0, consoleMessage.sourceId(), consoleMessage.message()));
                    }
                }
            }
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * A second custom view is refused at once while one is shown. Only a BaseFragmentActivity
         * with a video container can host the view. Otherwise the view is released at once and
         * mTempCustomView is reset, so isCustomViewActive stays false and mCallback is only set
         * when hosting succeeds.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            super.onShowCustomView(view, callback);
            if (mTempCustomView != null)
            {
                callback.onCustomViewHidden();
                return;
            }
            mTempCustomView = view;
            if (chaynsWebView.getActivity() instanceof BaseFragmentActivity)
            {
                customViewContainer = ((BaseFragmentActivity) chaynsWebView.getActivity()).getHTML5VideoContainer();

                if (customViewContainer != null)
                {
                    customViewContainer.setVisibility(View.VISIBLE);
                    customViewContainer.addView(view);
                    mCallback = callback;

                    if (chaynsWebView.getActivity() instanceof BaseFragmentWebActivity && ((BaseFragmentWebActivity) chaynsWebView.getActivity()).getSupportActionBar() != null)
                    {
                        ((BaseFragmentWebActivity) chaynsWebView.getActivity()).getSupportActionBar().hide();
                    }
                    return;
                }
            }

            mTempCustomView = null;
            callback.onCustomViewHidden();
        }

        public boolean isCustomViewActive()
        {
            return mTempCustomView != null;
        }
    }
}
