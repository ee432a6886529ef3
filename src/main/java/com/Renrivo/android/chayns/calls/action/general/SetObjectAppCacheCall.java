package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Stores a value in the app cache under key; accessMode 0 public, 1 protected (readable by tappIDs), 2
 * private.
 */
public class SetObjectAppCacheCall extends BaseChaynsCall {

    @JSONRequired
    private String key;
    private JsonElement value;
    private int accessMode;
    private ArrayList<Integer> tappIDs;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().setAppCache(key, value, accessMode, tappIDs);
    }
}
