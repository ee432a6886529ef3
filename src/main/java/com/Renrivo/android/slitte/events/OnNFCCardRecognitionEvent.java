package com.Renrivo.android.slitte.events;

/**
 * A card was laid on the device (connected) or taken away (not connected).
 */
public class OnNFCCardRecognitionEvent {

	private boolean m_connected;

	public OnNFCCardRecognitionEvent(boolean _connected) {
		m_connected = _connected;
	}

	public boolean isConnected() {
		return m_connected;
	}
}
