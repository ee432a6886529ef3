package com.Renrivo.android.slitte.events;

/**
 * Asks the visible activity to show a text as a crouton (posted on the notification bus).
 */
public class OnShowNotificationEvent {

	private final String m_message;

	public OnShowNotificationEvent(String _message) {
		m_message = _message;
	}

	public String getMessage() {
		return m_message;
	}
}
