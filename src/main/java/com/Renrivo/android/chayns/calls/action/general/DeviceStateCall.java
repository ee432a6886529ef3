package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the device's state; permanent: again on each change.
 */
public class DeviceStateCall extends BaseChaynsCall {

    private boolean permanent;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getDeviceStateInfo());
        if (permanent) {
            _requestHandler.getCallInterface().registerDeviceState(answer(_requestHandler, callback));
        }
    }

    public static class DeviceStateInfo {
    }
}
