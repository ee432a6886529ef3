package com.Renrivo.android.slitte.data.model;

/**
 * The upload server's answer to a file upload: where the file now is (url), its name, type and
 * size in bytes. The page gets it as it is (FileUploadCall.Response).
 */
public class FileUploadResponse {

    private String url;
    private String name;
    private String mimeType;
    private long size;

    public String getUrl() {
        return url;
    }
}
