package com.Renrivo.android.slitte.network.events;

/**
 * Posted when the user's picture file has changed.
 */
public class OnUserImageChanged {

	private final boolean m_changed;

	public OnUserImageChanged(boolean _changed) {
		m_changed = _changed;
	}

	public boolean isChanged() {
		return m_changed;
	}
}
