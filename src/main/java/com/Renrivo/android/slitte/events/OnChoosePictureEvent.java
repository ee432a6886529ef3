package com.Renrivo.android.slitte.events;

/**
 * A picture that the user chose or took for a page was uploaded: its URL on the server, or null
 * when no picture was chosen or the upload failed.
 */
public class OnChoosePictureEvent {

    private final String m_url;

    public OnChoosePictureEvent(String _url) {
        m_url = _url;
    }

    public String getURL() {
        return m_url;
    }
}
