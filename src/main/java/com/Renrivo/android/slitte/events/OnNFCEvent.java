package com.Renrivo.android.slitte.events;

/**
 * A page asks for NFC (true) or no longer needs it (false).
 */
public class OnNFCEvent {

	private boolean m_activate;

	public OnNFCEvent(boolean _activate) {
		m_activate = _activate;
	}

	public boolean isActivate() {
		return m_activate;
	}
}
