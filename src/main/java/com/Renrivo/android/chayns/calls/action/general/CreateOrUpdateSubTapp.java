package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Tapp;

/**
 * Adds a sub-tapp below the page's tapp, or updates the one with the same tappID.
 */
public class CreateOrUpdateSubTapp extends BaseChaynsCall {

    @JSONRequired
    private int tappID;
    private String name;
    @JSONRequired
    private String url;
    private String icon;
    private boolean replaceParent;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().createOrUpdateSubTapp(new Tapp(tappID, name, url, icon, replaceParent));
    }
}
