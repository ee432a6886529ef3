/*
 * Passes the enabled flag and setup key to the call interface's bleScanDevices. Each status
 * integer it reports is wrapped in BleScanCallResponse and handed to injectJavascript with the
 * page's callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleClientScanCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String setupKey;
    @JSONRequired
    private String callback;

    public BleClientScanCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().bleScanDevices(enabled, setupKey, new Callback<Integer>() {
            @Override
            public void callback(Integer value) {
                injectJavascript(_requestHandler, callback, new BleScanCallResponse(value));
            }
        });
    }

    /**
     * Wraps the reported status as its single field, bleStatus.
     */
    private class BleScanCallResponse {
        private int bleStatus;

        public BleScanCallResponse(int _status) {
            this.bleStatus = _status;
        }
    }

}
