package com.Renrivo.android.slitte.events;

/**
 * Posted when the session status has changed; success: the user is now logged in.
 */
public class OnLoggedInEvent {

	private final boolean m_success;

	public OnLoggedInEvent(boolean _success) {
		m_success = _success;
	}

	public boolean isSuccess() {
		return m_success;
	}
}
