package com.Renrivo.android.chayns.calls.data;

/**
 * A photo taken for the page (TakeUploadImageCall): its state, where it lies and where it was
 * uploaded to.
 */
public class Photo {
    private int photoStatus;
    private String localUrl;
    private String serverUrl;

    public Photo(int _photoStatus, String _localUrl, String _serverUrl) {
        photoStatus = _photoStatus;
        localUrl = _localUrl;
        serverUrl = _serverUrl;
    }

    public int getPhotoStatus() {
        return photoStatus;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }
}
