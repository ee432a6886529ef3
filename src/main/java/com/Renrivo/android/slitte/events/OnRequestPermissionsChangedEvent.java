package com.Renrivo.android.slitte.events;

/**
 * The permissions a page asked for at login were granted (true) or refused (false).
 */
public class OnRequestPermissionsChangedEvent {

	private final Boolean m_success;

	public OnRequestPermissionsChangedEvent(Boolean _success) {
		m_success = _success;
	}

	public boolean isSuccess() {
		return m_success != null && m_success;
	}
}
