package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Reads a value of the app cache; the callback gets {key, value}.
 */
public class GetObjectAppCacheCall extends BaseChaynsCall {

    @JSONRequired
    private String key;
    private int accessMode;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().getAppCache(key, accessMode, value -> injectJavascript(_requestHandler, callback, new AppCacheResponse(key, value)));
    }

    private static class AppCacheResponse {
        private String key;
        private Object value;

        AppCacheResponse(String _key, Object _value) {
            key = _key;
            value = _value;
        }
    }
}
