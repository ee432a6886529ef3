package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Writes data to the connected Bluetooth device; the callback gets the device's answer.
 */
public class BluetoothWriteCall extends BaseChaynsCall {

    @JSONRequired
    private String data;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().writeToBluetoothDevice(data, answer(_requestHandler, callback));
    }
}
