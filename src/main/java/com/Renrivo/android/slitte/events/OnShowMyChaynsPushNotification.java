/*
 * Immutable event object carrying one site id string.
 */
package com.Renrivo.android.slitte.events;

public class OnShowMyChaynsPushNotification {

	final String siteId;

	public OnShowMyChaynsPushNotification (String _siteId) {
		siteId = _siteId;
	}

	public String getSiteId() {
		return siteId;
	}

}
