package com.Renrivo.android.slitte.events;

/**
 * Posted when a push has arrived; the message is the push as JSON, handed to open tapp pages as
 * their chaynsPush event.
 */
public class OnPushArrivedEvent {

	private final String m_pushMessage;

	public OnPushArrivedEvent(String _pushMessage) {
		m_pushMessage = _pushMessage;
	}

	public String getPushMessage() {
		return m_pushMessage;
	}
}
