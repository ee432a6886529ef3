package com.Renrivo.android.slitte.events;

/**
 * Asks the action bar to show its title image again; newImage: the image file has changed.
 */
public class OnBackgroundImageUpdate {

	private final boolean m_newImage;

	public OnBackgroundImageUpdate(boolean _newImage) {
		m_newImage = _newImage;
	}

	public boolean isNewImage() {
		return m_newImage;
	}
}
