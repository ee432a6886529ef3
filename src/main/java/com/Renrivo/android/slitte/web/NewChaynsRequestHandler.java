package com.Renrivo.android.slitte.web;

import android.app.Activity;

import com.Renrivo.android.helpers.Logger;

import java.net.URLDecoder;

/**
 * Runs the chayns calls a page makes by navigating to a URL instead of calling the bridge object:
 * chayns://chaynscall/<call string> (or slitte://chaynscall/...), where the call string, URL-encoded,
 * is the one chaynsApp.jsonCall takes ({"action": n, "value": {...}}). The call goes to the web
 * view's bridge as if the page had called it.
 */
public class NewChaynsRequestHandler {

    private final ChaynsWebView m_webView;

    public NewChaynsRequestHandler(Activity _activity, ChaynsWebView _webView) {
        m_webView = _webView;
    }

    /**
     * Runs the call of _url; returns false when the URL holds none.
     */
    public boolean chaynsCall(String _url) {
        int start = _url.toLowerCase().indexOf("chaynscall");
        if (start < 0) {
            return false;
        }
        String call = _url.substring(start + "chaynscall".length());
        while (call.startsWith("/") || call.startsWith("?")) {
            call = call.substring(1);
        }
        try {
            call = URLDecoder.decode(call.replace("+", "%2B"), "UTF-8");
        } catch (Exception ex) {
            Logger.e("chaynscall not decodable: " + _url);
            return false;
        }
        if (!call.startsWith("{") || m_webView.getGeneralCallsInterface() == null) {
            Logger.e("no chayns call in " + _url);
            return false;
        }
        m_webView.getGeneralCallsInterface().jsonCall(call);
        return true;
    }
}
