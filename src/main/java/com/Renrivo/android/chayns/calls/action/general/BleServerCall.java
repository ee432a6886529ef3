/*
 * Turns a BLE server on or off through the call interface's bleServer and relays each report back
 * to the page. Every callback value is cast to BleServerResponse. Its status number and device
 * list are read into a BleServerCallResponse, which goes to injectJavascript with the page's
 * callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleDevice;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.List;

public class BleServerCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    @JSONRequired
    private String callback;

    /**
     * Public static UUID strings named for service, characteristic and descriptor; this class
     * itself never reads them.
     */
    public static String SERVICE_UUID = "00007a72-0000-1000-8000-00805f9b34fb";
    public static String CHARACTERISTIC_UUID = "7a3e7a72-5bdb-405c-bc19-d4f5b13ab9b1";
    public static String DISCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";


    /**
     * Status numbers 0 to 2; getValue gives the number that appears as bleStatus in a reply.
     */
    public enum BleServerStatus {
        ADVERTISING(0),
        STARTED(1),
        STOPPED(2);

        private int value;

        BleServerStatus(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public BleServerCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler){
        _requestHandler.getCallInterface().bleServer(enabled, new Callback<Object>() {
            @Override
            public void callback(Object value) {
                // The cast assumes the call interface passes a BleServerResponse here; any other
                // type would fail at this line.
                injectJavascript(_requestHandler, callback, new BleServerCallResponse((BleServerResponse)value));
            }
        });
    }

    private class BleServerCallResponse {
        private int bleStatus;
        private List<BleDevice> bleDevices;

        public BleServerCallResponse(BleServerResponse response) {
            bleStatus = response.getBleStatus();
            bleDevices = response.getDevices();
        }
    }

}
