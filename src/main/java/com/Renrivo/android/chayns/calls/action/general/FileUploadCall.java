package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user choose a file of mimeType and uploads it to serverUrl; the callback gets the server's
 * answer.
 */
public class FileUploadCall extends BaseChaynsCall {

    @JSONRequired
    private String serverUrl;
    private String mimeType = "*/*";
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().uploadFile(serverUrl, mimeType, answer(_requestHandler, callback));
    }

    public static class Response {
        // the server's answer (slitte.data.model.FileUploadResponse), null when nothing was uploaded
        private Object response;

        public Response(Object _response) {
            response = _response;
        }
    }
}
