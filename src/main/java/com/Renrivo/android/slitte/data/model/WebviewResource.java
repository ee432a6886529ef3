package com.Renrivo.android.slitte.data.model;

/**
 * A file of the site that tapp pages load (script, style, image), kept on the device so that the
 * web view can serve it without the network: id (the file's name in the cache), its URL, the
 * server's timestamp of the version kept, its mime type and encoding.
 */
public class WebviewResource {

    private String id;
    private String url;
    private int timestamp;
    private String mimeType;
    private String encoding;

    public WebviewResource(String _id, String _url, int _timestamp, String _mimeType, String _encoding) {
        id = _id;
        url = _url;
        timestamp = _timestamp;
        mimeType = _mimeType;
        encoding = _encoding;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getEncoding() {
        return encoding;
    }
}
