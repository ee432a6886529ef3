package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Lets the user pick or take a picture and uploads it; the callback gets the uploaded image's URL as
 * {url}, null when none was uploaded.
 */
public class UploadImageCall extends BaseChaynsCall {

    private Options options;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().takePictureAndUpload(options, value -> injectJavascript(_requestHandler, callback, new UrlResponse(value)));
    }

    private static class UrlResponse {
        private String url;

        UrlResponse(String _url) {
            url = _url;
        }
    }

    /**
     * How the picture is to be uploaded; the upload keeps them with the web view until the picture
     * comes back.
     */
    public static class Options {
    }
}
