package com.Renrivo.android.chayns.calls.data;

/**
 * What the call library needs of the web view it serves: the bridge objects are added to it, and the
 * answers reach the page as "javascript:" URLs loaded on its thread.
 */
public interface ICallsWebview {
    void loadUrl(String url);

    boolean post(Runnable runnable);

    void addJavascriptInterface(Object object, String name);
}
