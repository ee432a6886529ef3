package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Answers the packages of the apps that can share a text, as {apps}.
 */
public class GetSharingApps extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, new SharingAppsResponse(_requestHandler.getCallInterface().getSharingApps()));
    }

    private static class SharingAppsResponse {
        private ArrayList<String> apps;

        SharingAppsResponse(ArrayList<String> _apps) {
            apps = _apps;
        }
    }
}
