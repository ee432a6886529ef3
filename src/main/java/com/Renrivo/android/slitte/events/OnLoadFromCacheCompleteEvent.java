package com.Renrivo.android.slitte.events;

import android.webkit.WebView;

/**
 * A web view has finished showing _url from its cache; with a network it is loaded again fresh.
 */
public class OnLoadFromCacheCompleteEvent {

	private final String m_url;
	private final WebView m_webView;

	public OnLoadFromCacheCompleteEvent(String _url, WebView _webView) {
		m_url = _url;
		m_webView = _webView;
	}

	public String getURL() {
		return m_url;
	}

	public WebView getWebView() {
		return m_webView;
	}
}
