package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Takes a picture without showing the camera; the callback gets its URL as {url}.
 */
public class TakeHiddenPictureCall extends BaseChaynsCall {

    private int facingType;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().takeHiddenPicture(enumAt(FACING_TYPE.values(), facingType, FACING_TYPE.BACK),
                value -> injectJavascript(_requestHandler, callback, new UrlResponse(value)));
    }

    private static class UrlResponse {
        private String url;

        UrlResponse(String _url) {
            url = _url;
        }
    }

    public enum FACING_TYPE {
        BACK,
        FRONT
    }
}
