package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.FileUploadResponse;

/**
 * A file upload a page asked for (FILE_CHOOSER) ended: the server's answer, or none (null) when no
 * file was chosen or the upload failed.
 */
public class OnFileUploadResultEvent {

    private final FileUploadResponse m_response;

    public OnFileUploadResultEvent() {
        this(null);
    }

    public OnFileUploadResultEvent(FileUploadResponse _response) {
        m_response = _response;
    }

    public FileUploadResponse getResponse() {
        return m_response;
    }
}
