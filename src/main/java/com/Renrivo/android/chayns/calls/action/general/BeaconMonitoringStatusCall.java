package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers {bluetoothAvailable, hasBeacons}: whether beacons can be watched, and whether any are.
 */
public class BeaconMonitoringStatusCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, new MonitoringResponse(_requestHandler.getCallInterface().isBluetoothAvailable(),
                _requestHandler.getCallInterface().hasBeacons()));
    }

    private static class MonitoringResponse {
        private boolean bluetoothAvailable;
        private boolean hasBeacons;

        MonitoringResponse(boolean _bluetoothAvailable, boolean _hasBeacons) {
            bluetoothAvailable = _bluetoothAvailable;
            hasBeacons = _hasBeacons;
        }
    }
}
