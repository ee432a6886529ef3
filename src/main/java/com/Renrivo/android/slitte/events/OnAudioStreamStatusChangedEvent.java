package com.Renrivo.android.slitte.events;

/**
 * Posted by AudioStreamService when the stream starts or stops playing.
 */
public class OnAudioStreamStatusChangedEvent {

	private final boolean m_isPlaying;

	public OnAudioStreamStatusChangedEvent(boolean _isPlaying) {
		m_isPlaying = _isPlaying;
	}

	public boolean isIsPlaying() {
		return m_isPlaying;
	}
}
