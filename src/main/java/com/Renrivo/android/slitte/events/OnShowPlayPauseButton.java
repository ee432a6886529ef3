package com.Renrivo.android.slitte.events;

/**
 * Shows or hides the toolbar's audio stream button.
 */
public class OnShowPlayPauseButton {

	private final boolean m_showing;

	public OnShowPlayPauseButton(boolean _showing) {
		m_showing = _showing;
	}

	public boolean isShowing() {
		return m_showing;
	}
}
