package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

import java.util.ArrayList;

/**
 * Opens the user's page.
 */
public class OpenUserPageCall extends BaseChaynsCall {

    private ArrayList<String> params;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openOPMTapp(params);
    }
}
