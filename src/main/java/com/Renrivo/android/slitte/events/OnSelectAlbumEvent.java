package com.Renrivo.android.slitte.events;

/**
 * Asks the main screen to show a photo album, given by its id (digits only) or its name.
 */
public class OnSelectAlbumEvent {

	private final String m_selectedAlbum;

	public OnSelectAlbumEvent(String _selectedAlbum) {
		m_selectedAlbum = _selectedAlbum;
	}

	public String getSelectedAlbum() {
		return m_selectedAlbum;
	}
}
