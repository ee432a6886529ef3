package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Asks for the location permission (showAppInfo: send the user to the app info when it was refused
 * for good); the callback gets {granted}.
 */
public class CheckGeoLocationPermissionCall extends BaseChaynsCall {

    private boolean showAppInfo;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().geoLocationRequest(showAppInfo, value -> injectJavascript(_requestHandler, callback, new PermissionResponse(value)));
    }

    private static class PermissionResponse {
        private boolean granted;

        PermissionResponse(boolean _granted) {
            granted = _granted;
        }
    }
}
