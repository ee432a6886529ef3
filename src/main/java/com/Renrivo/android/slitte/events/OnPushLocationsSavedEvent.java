/*
 * Event object carrying whether saving push locations succeeded.
 */
package com.Renrivo.android.slitte.events;

public class OnPushLocationsSavedEvent {

	private boolean m_success = false;


	public OnPushLocationsSavedEvent(boolean _success) {
		m_success = _success;
	}

	public boolean isSuccess() {
		return m_success;
	}
}
