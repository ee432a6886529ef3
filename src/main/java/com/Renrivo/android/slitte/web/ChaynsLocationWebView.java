/*
 * Sets up a WebView with JavaScript on for location pages and connects it to the chayns bridge.
 * The constructor tunes WebSettings and adds the app version, location and site to the user agent.
 * It then builds the ChaynsCallsImpl bridge and hands it to each call factory and to the calls
 * interfaces. Native results arrive as bus events (NFC, pro card, picture, file upload) or through
 * fireQRCodeResult; each handler finds the matching ChaynsWebViewCallback on the bridge and passes
 * the result to the page. The view joins the main bus at construction, joins both buses in
 * onResume, and leaves them in onPause and destroy.
 */
package com.Renrivo.android.slitte.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.Renrivo.android.chayns.calls.ChaynsCalls;
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface;
import com.Renrivo.android.chayns.calls.PaymentCallsInterface;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.BaseFragmentWebActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory;
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory;
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory;
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory;
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory;
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ChaynsLocationWebView extends WebView {
    /**
     * Bridge shared by every factory and event handler; it holds the page callbacks registered
     * under ChaynsWebViewCallback keys.
     */
    IChaynsWebView chaynsWebView;
    ChaynsCalls mChaynsCalls;
    PaymentCallsInterface mPaymentCallsInterface;

    public ChaynsLocationWebView(Context context) {
        super(context);
        WebSettings s = getSettings();
        s.setJavaScriptEnabled(true);
        String currentUserAgent = s.getUserAgentString();
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the system WebView package is not
            // installed; the catch lets construction go on.
            PackageInfo pi = pm.getPackageInfo("com.google.android.webview", 0);
            int versionCode = pi.versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        int locationID = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
        // The site ID is two string resources joined by a hyphen.
        String SiteID = SlitteApp.getAppContext().getString(R.string.site_id1) + "-"
                + SlitteApp.getAppContext().getString(R.string.site_id2);
        String appVersion = String.valueOf(StaticMethods.getVersionCode(SlitteApp.getAppContext()));
        // Identify the app, its location and site in the user agent
        if (locationID == 378) {
            currentUserAgent = currentUserAgent + " mychayns/";
        } else {
            currentUserAgent = currentUserAgent + " chayns/";
        }
        // For example, with app version 500, location 12 and site parts a and b, the agent gains "
        // chayns/500 (App; 12; a-b)"; location 378 gets "mychayns/" in place of "chayns/".
        currentUserAgent = currentUserAgent + appVersion + " (App; " + locationID + "; " + SiteID + ")";
        s.setUserAgentString(currentUserAgent);
        s.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists from API 11 on; pinch zoom stays on while the on-screen
        // zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= 11) {
            s.setDisplayZoomControls(false);
        }
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setSavePassword(true);
        s.setSaveFormData(true);
        s.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= 17) {
            s.setMediaPlaybackRequiresUserGesture(false);
        }
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        s.setSupportMultipleWindows(false);
        s.setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT >= 21) {
            // Insecure scripts are blocked on secure pages on API 21 and above.
            s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        s.setGeolocationEnabled(true);
        // Geolocation permissions are stored under the app's files directory, in a path built from
        // the package name.
        s.setGeolocationDatabasePath(context.getFilesDir().getPath() + "/data/" + context.getPackageName()
                + "/databases/");
        s.setDomStorageEnabled(true);
        // 8388608 bytes is 8 MiB (8 × 1024 × 1024).
        s.setAppCacheMaxSize(8388608L);
        String strAppCachePath = SlitteApp.getAppContext().getCacheDir().getAbsolutePath();
        s.setAppCachePath(strAppCachePath);
        s.setPluginState(WebSettings.PluginState.ON);
        s.setMediaPlaybackRequiresUserGesture(false);
        // The context must be an Activity or this cast throws ClassCastException. The bridge must
        // exist before initFactories runs, because every factory is given this.chaynsWebView and
        // would otherwise get null.
        this.chaynsWebView = new ChaynsCallsImpl(this, (Activity) getContext(), (Tab) getTag(), null, null);
        this.mChaynsCalls = new ChaynsCalls(initFactories());
        new ChaynsLocationCallsInterface(this.mChaynsCalls, this.chaynsWebView);
        this.mPaymentCallsInterface = new PaymentCallsInterface(this.mChaynsCalls, this.chaynsWebView);
        // Only the main bus is joined here; the notification bus is joined in onResume.
        EventBus.getInstance().register(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Wrapped separately so that a failure on the notification bus still lets the main bus
        // unregister below run.
        try {
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        EventBus.getInstance().unregister(this);
    }

    /**
     * Every factory receives the same bridge, so callbacks registered through any of them are seen
     * by the event handlers in this class; the list is passed to ChaynsCalls.
     */
    public ArrayList<Object> initFactories() {
        ArrayList<Object> retval = new ArrayList<>();
        retval.add(new ChaynsBluetoothFactory(this.chaynsWebView));
        retval.add(new ChaynsNFCFactory(this.chaynsWebView));
        retval.add(new ChaynsQRCodeFactory(this.chaynsWebView));
        retval.add(new ChaynsUIFactory(this.chaynsWebView, ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW));
        retval.add(new ChaynsDataFactory(this.chaynsWebView));
        retval.add(new ChaynsPaymentFactory(this.chaynsWebView));
        return retval;
    }

    /**
     * Holds a full-screen custom view, its container and its WebChromeClient callback;
     * isCustomViewActive is true while a custom view is held.
     */
    public class ChaynsLocationWebChromeClient extends WebChromeClient {
        private FrameLayout customViewContainer;
        private WebChromeClient.CustomViewCallback mCallback;
        private View mTempCustomView;
        private View mVideoProgressView;

        public boolean isCustomViewActive() {
            return this.mTempCustomView != null;
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Acts only while a custom view is held; mCallback has to be set whenever
            // mTempCustomView is, or the final notify throws NullPointerException.
            if (this.mTempCustomView != null) {
                if (this.customViewContainer != null) {
                    this.customViewContainer.setVisibility(View.GONE);
                    this.mTempCustomView.setVisibility(View.GONE);
                    this.customViewContainer.removeView(this.mTempCustomView);
                }
                // The action bar is shown again only when the host activity is a
                // BaseFragmentWebActivity that has a support action bar.
                if ((ChaynsLocationWebView.this.chaynsWebView.getActivity() instanceof BaseFragmentWebActivity) && ((BaseFragmentWebActivity) ChaynsLocationWebView.this.chaynsWebView.getActivity()).getSupportActionBar() != null) {
                    ((BaseFragmentWebActivity) ChaynsLocationWebView.this.chaynsWebView.getActivity()).getSupportActionBar().show();
                }
                // Cleared before the callback is notified, so isCustomViewActive already reads
                // false during onCustomViewHidden.
                this.mTempCustomView = null;
                this.mCallback.onCustomViewHidden();
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return null;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once, the first time it is asked for, and reused after that; it is inflated
            // with no parent, so no parent layout params are applied.
            if (this.mVideoProgressView == null) {
                this.mVideoProgressView = LayoutInflater.from(ChaynsLocationWebView.this.getContext()).inflate(R.layout.video_loading_progress, null);
            }
            return this.mVideoProgressView;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each bus is unregistered in its own try, so a failure on one still lets the other run.
        try {
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Joins both buses again, matching the two unregisters in onPause.
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
    }

    public void fireQRCodeResult(String _result) {
        // The QR callback fires once: it is removed after use, so a later result is dropped until
        // the page registers again.
        if (this.chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE)) {
            this.chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE).callback(_result);
            this.chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE);
        }
    }

    @Subscribe
    public void onNFCCardRecognitionEvent(OnNFCCardRecognitionEvent event) {
        // The recognition callback is not removed, so it receives every later card event as well.
        if (this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)) {
            this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event);
        }
        // On a disconnect event, a pending silent-disconnect callback is handed to the app under
        // this tab's tapp ID and cleared here, so it is passed on once. In every other case
        // (connect, null event, or no pending callback) the stored tapp callbacks for the tab are
        // removed. Both branches need the tag to be a Tab.
        if (this.chaynsWebView.getNFCSilentDisconnectCallback() != null && event != null && !event.isConnected()) {
            if ((getTag() instanceof Tab) && ((Tab) getTag()) != null) {
                SlitteApp.addTappCallback(((Tab) getTag()).getTappID(), this.chaynsWebView.getNFCSilentDisconnectCallback());
                this.chaynsWebView.setNFCSilentDisconnectCallback(null);
            }
        } else if ((getTag() instanceof Tab) && ((Tab) getTag()) != null) {
            SlitteApp.removeTappCallbacks(((Tab) getTag()).getTappID());
        }
    }

    @Subscribe
    public void onProCard(final OnProCardEvent _event) {
        Logger.enter();
        // Nothing is delivered without an activity; callbacks run on the UI thread.
        if (this.chaynsWebView.getActivity() != null) {
            this.chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String sPersonId;
                    String sRFID;
                    if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID) || ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                        // If the event has an account, its person ID goes to the NFC_PERSONID
                        // callback. Otherwise that callback gets the RFID, or "" when there is
                        // none. For example, an event with no account and RFID "X" sends "X" to
                        // both NFC callbacks.
                        if (_event != null && _event.getAccount() != null) {
                            if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                                ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(_event.getAccount().getPersonId());
                            }
                        } else {
                            if (_event == null || _event.getRFID() == null) {
                                sPersonId = "";
                            } else {
                                sPersonId = _event.getRFID();
                            }
                            if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                                ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID).callback(sPersonId);
                            }
                        }
                    }
                    // Checked separately from the person-ID path, so the RFID callback gets the
                    // RFID, or "" when it is null, whether or not an account was present. Neither
                    // NFC callback is removed.
                    if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                        if (_event == null || _event.getRFID() == null) {
                            sRFID = "";
                        } else {
                            sRFID = _event.getRFID();
                        }
                        if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                            ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RFID).callback(sRFID);
                        }
                    }
                }
            });
        }
    }

    /**
     * True if either NFC callback is registered.
     */
    public boolean isNFCEnabled() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID) || this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCRecognitionOn() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION);
    }

    public boolean isNFCRfidCallbackOn() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID);
    }

    public boolean isNFCPersonIDCallbackOn() {
        return this.chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID);
    }

    public IChaynsWebView getChaynsCalls() {
        return this.chaynsWebView;
    }

    @Subscribe
    public void onChoosePictureEvent(final OnChoosePictureEvent _event) {
        // The upload callback is used once and removed; the choose-picture flag is cleared even
        // when no callback was waiting.
        this.chaynsWebView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE)) {
                    ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE).callback(_event.getURL());
                    ChaynsLocationWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE);
                }
                ChaynsLocationWebView.this.chaynsWebView.setIsChoosePicture(false);
            }
        });
    }

    @Subscribe
    public void onFileUploadResultEvent(final OnFileUploadResultEvent event) {
        // Null events are ignored. The file-chooser callback is removed and the upload server URL
        // cleared together; when no callback is registered, both are left unchanged.
        if (event != null) {
            this.chaynsWebView.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ChaynsLocationWebView.this.chaynsWebView.hasCallback(ChaynsWebViewCallback.FILE_CHOOSER)) {
                        ChaynsLocationWebView.this.chaynsWebView.getCallback(ChaynsWebViewCallback.FILE_CHOOSER).callback(event.getResponse());
                        ChaynsLocationWebView.this.chaynsWebView.removeCallback(ChaynsWebViewCallback.FILE_CHOOSER);
                        ChaynsLocationWebView.this.chaynsWebView.setFileUploadServerUrl(null);
                    }
                }
            });
        }
    }
}
