/*
 * Starts or stops a Wi-Fi scan run through a device identified by setupKey. With enabled set,
 * bleWifiScan starts with a callback that receives either a BleResult with an access point or a
 * bare status number. Each of these is wrapped in its matching reply for injectJavascript. With
 * enabled cleared, stopBleWifiScan is called instead and no reply is sent.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiScanCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String setupKey;
    @JSONRequired
    private String callback;

    /**
     * Scan status numbers 0 to 3, the values carried in wifiScanStatus.
     */
    public enum ScanStatus {
        SCANNING(0),
        FINISHED(1),
        SERVEROFF(2),
        NODEVICE(3);

        private int value;

        ScanStatus(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public BleWifiScanCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().bleWifiScan(setupKey, new Callback<Object>() {
                @Override
                public void callback(Object value) {
                    // Any value that is not a BleResult is cast to Integer, so the callback must
                    // deliver one of those two types.
                    if (value instanceof BleResult) {
                        injectJavascript(_requestHandler, callback, new BleWifiScanCallResponse((BleResult) value));
                    } else {
                        injectJavascript(_requestHandler, callback, new BleWifiScanStatusCallResponse((Integer) value));
                    }
                }
            });
        } else {
            // Stopping uses neither setupKey nor callback.
            _requestHandler.getCallInterface().stopBleWifiScan();
        }
    }

    /**
     * Reply for an access-point result; wifiScanStatus is taken from the same BleResult, so both
     * reply classes share that field name.
     */
    public class BleWifiScanCallResponse {
        private BleAccessPoint accessPoint;
        private int wifiScanStatus;

        public BleWifiScanCallResponse(BleResult result) {
            accessPoint = result.getAccessPoint();
            wifiScanStatus = result.getResult();
        }
    }

    private class BleWifiScanStatusCallResponse {
        private int wifiScanStatus;

        public BleWifiScanStatusCallResponse(int _status) {
            this.wifiScanStatus = _status;
        }
    }

}
