package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NetworkFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The network calls: the device's connection now (connected, and its type: "wifi", "mobile", ...,
 * or "none"), and the page's listener, which the web view answers on each network change.
 */
public class ChaynsNetworkFactory implements NetworkFactory {

    private final IChaynsWebView webView;

    public ChaynsNetworkFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    public static RegisterNetworkListenerCall.NetworkInfo readNetworkInfo(Context _context) {
        ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        boolean connected = info != null && info.isConnected();
        return new RegisterNetworkListenerCall.NetworkInfo(connected, info != null && info.getTypeName() != null ? info.getTypeName().toLowerCase() : "none");
    }

    @Override
    public RegisterNetworkListenerCall.NetworkInfo getNetworkInfo() {
        return readNetworkInfo(SlitteApp.getAppContext());
    }

    @Override
    public void registerNetworkChange(final Callback<RegisterNetworkListenerCall.NetworkInfo> callback) {
        webView.setCallback(ChaynsWebViewCallback.NETWORK_LISTENER, new IValueCallback<Object>() {
            @Override
            public void callback(Object Value) {
                callback.callback(Value instanceof RegisterNetworkListenerCall.NetworkInfo ? (RegisterNetworkListenerCall.NetworkInfo) Value : getNetworkInfo());
            }
        });
    }
}
