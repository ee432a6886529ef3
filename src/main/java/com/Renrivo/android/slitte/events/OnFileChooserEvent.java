package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * A page's file input opened a chooser: the callback for the chosen file and the camera image's
 * URI to use when the chooser returns no data.
 */
public class OnFileChooserEvent {

	private final ValueCallback<Uri> m_uploadMessage;
	private final Uri m_imageUri;

	public OnFileChooserEvent(ValueCallback<Uri> _uploadMessage, Uri _imageUri) {
		m_uploadMessage = _uploadMessage;
		m_imageUri = _imageUri;
	}

	public ValueCallback<Uri> getUploadMessage() {
		return m_uploadMessage;
	}

	public Uri getImageUri() {
		return m_imageUri;
	}
}
