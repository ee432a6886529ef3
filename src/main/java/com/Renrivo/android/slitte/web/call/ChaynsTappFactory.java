/*
 * Serves the tapp-related chayns calls by reading from and writing to one IChaynsWebView.
 * Visibility messages arriving on the ON_TAPP_VISIBILITY_CHANGED callback are mapped to a
 * TappEvent and forwarded only when they differ from the last forwarded one. The color and scroll
 * getters read the view directly, while the setters pass their change to webView.post. Error
 * listeners are handed straight to the web view. The watchdog is armed only inside a
 * KioskTappActivity, and when it fires it sends logs and reloads a page.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.TappFactory;
import com.Renrivo.android.slitte.KioskTappActivity;
import com.Renrivo.android.slitte.manager.LoggingManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsTappFactory implements TappFactory{
    private IChaynsWebView webView;
    /**
     * Holds the last event forwarded by registerTappVisibilityChange. Because it starts as null,
     * the first recognised event is always forwarded.
     */
    private OnTappVisibilityChanged.TappEvent currentTappStatus = null;

    public ChaynsTappFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void registerTappVisibilityChange(final Callback<OnTappVisibilityChanged.TappEvent> callback) {
        webView.setCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED, new IValueCallback<String>() {
            @Override
            public void callback(String Value) {
                if(Value != null){
                    OnTappVisibilityChanged.TappEvent status = OnTappVisibilityChanged.TappEvent.ON_HIDE;

                    // A message containing both "onLoad" and "onFocus" counts as ON_REFRESH, one
                    // with only "onFocus" counts as ON_SHOW, and any other non-null message counts
                    // as ON_HIDE.
                    if(Value.contains("onLoad") && Value.contains("onFocus")){
                        status = OnTappVisibilityChanged.TappEvent.ON_REFRESH;
                    }else if(Value.contains("onFocus")){
                        status = OnTappVisibilityChanged.TappEvent.ON_SHOW;
                    }

                    // Suppresses repeats: two ON_SHOW messages in a row produce one callback. The
                    // comparison is against the factory-wide status, not per registration.
                    if(currentTappStatus != status){
                        callback.callback(status);
                        currentTappStatus = status;
                    }
                }
            }
        });
    }

    @Override
    public int getWebViewBackgroundColor() {
        return webView.getBackgroundColor();
    }

    @Override
    public int getWebViewScrollMode() {
        return webView.getOverScrollMode();
    }

    @Override
    public void setWebViewBackgroundColor(final int color) {
        // The color is handed to webView.post instead of being set in this call, so it applies
        // later than the method returns.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setBackgroundColor(color);
            }
        });
    }

    @Override
    public void setWebViewOverScrollMode(final int scrollMode) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.setOverScrollMode(scrollMode);
            }
        });
    }

    @Override
    public void registerJSErroListener(String filter, final Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback) {
        // Wraps the chayns callback so the web view's error listener results are forwarded
        // unchanged.
        webView.addErrorListener(filter, new IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>() {
            @Override
            public void callback(AddErrorListenerCall.AddErrorListenerCallResponse Value) {
                callback.callback(Value);
            }
        });
    }

    @Override
    public void setWatchDog(final WatchdogCall.WatchDogOptions options) {
        // Outside a KioskTappActivity this call does nothing.
        if(webView.getActivity() instanceof KioskTappActivity) {
            webView.setCallback(ChaynsWebViewCallback.WATCHDOG, new IValueCallback<Void>() {
                @Override
                public void callback(Void Value) {
                    // Logs are force-sent first, before the reload can replace the page.
                    LoggingManager.getINSTANCE().forceSend();

                    // loadUrl is run through runOnUiThread, because the watchdog callback may fire
                    // off the UI thread. It loads the fallback URL when one is given and otherwise
                    // reloads the current tab's URL.
                    webView.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(options.getFallbackUrl() != null ? options.getFallbackUrl(): webView.getTab().getUrl());
                        }
                    });

                    // When the options are not ongoing, the watchdog is set again with the same
                    // options after firing.
                    if(!options.isOngoing()) {
                        webView.setWatchDog(options);
                    }
                }
            });
        
            // Armed only after its callback is registered, so a firing watchdog always finds a
            // handler.
            webView.setWatchDog(options);
        }
    }
}
