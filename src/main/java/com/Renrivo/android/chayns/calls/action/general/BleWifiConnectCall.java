/*
 * Asks a device identified by setupKey to join a Wi-Fi network by forwarding ssid, security type,
 * key, username and password to the call interface's bleConnectWifi. Each value the callback gets
 * is cast to BleResult and reduced to a status number and an access point, which go to
 * injectJavascript under the page's callback name.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleAccessPoint;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;

public class BleWifiConnectCall extends BaseChaynsCall {

    @JSONRequired
    private String setupKey;
    @JSONRequired
    private String ssid;
    @JSONRequired
    private String callback;
    private int security;
    private String key;
    private String username;
    private String password;

    /**
     * Listed out of numeric order, so only getValue gives the real number: CONNECTED.ordinal() is
     * 2 while CONNECTED.getValue() is 5.
     */
    public enum WifiStatus {
        SCANNING(1),
        CONNECTING(2),
        CONNECTED(5),
        AUTHENTICATING(3),
        OBTAINING_IPADDR(4),
        DISCONNECTED(8);

        private int value;

        WifiStatus(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    public BleWifiConnectCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // A request without ssid is dropped and the callback never fires; setupKey is not checked
        // here.
        if (ssid != null) {
            _requestHandler.getCallInterface().bleConnectWifi(setupKey, ssid, security, key, username, password, new Callback<Object>() {
                @Override
                public void callback(Object value) {
                    injectJavascript(_requestHandler, callback, new BleConnectWifiCallResponse((BleResult) value));
                }
            });
        }
    }

    /**
     * Reply for each result: status comes from getResult and the access point from getAccessPoint.
     */
    private class BleConnectWifiCallResponse {
        private int status;
        private BleAccessPoint accessPoint;

        public BleConnectWifiCallResponse(BleResult result) {
            status = result.getResult();
            accessPoint = result.getAccessPoint();
        }
    }
}
