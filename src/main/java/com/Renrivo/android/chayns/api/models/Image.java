package com.Renrivo.android.chayns.api.models;

/**
 * An image on the server; the timestamp changes with the image and is appended to its URL.
 */
public class Image {

    private String url;
    private int timestamp;

    public String getUrl() {
        return url;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
