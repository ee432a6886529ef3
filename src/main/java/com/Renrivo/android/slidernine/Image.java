package com.Renrivo.android.slidernine;

/**
 * A picture of the picture viewer: its URL, or its data as a data URL
 * ("data:image/png;base64,..."), with an optional title and description.
 */
public class Image {

    private final String m_url;
    private final String m_description;
    private final String m_title;
    private final String m_dataUrl;

    public Image(String _url) {
        this(_url, null, null, null);
    }

    public Image(String _url, String _description, String _title, String _dataUrl) {
        m_url = _url;
        m_description = _description;
        m_title = _title;
        m_dataUrl = _dataUrl;
    }

    public String getUrl() {
        return m_url;
    }

    public String getDescription() {
        return m_description;
    }

    public String getTitle() {
        return m_title;
    }

    public String getDataUrl() {
        return m_dataUrl;
    }
}
