package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Answers the network state at once and again on each change.
 */
public class RegisterNetworkListenerCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        injectJavascript(_requestHandler, callback, _requestHandler.getCallInterface().getNetworkInfo());
        _requestHandler.getCallInterface().registerNetworkChange(answer(_requestHandler, callback));
    }

    public static class NetworkInfo {
        private boolean connected;
        private String type;

        public NetworkInfo(boolean _connected, String _type) {
            connected = _connected;
            type = _type;
        }

        public boolean isConnected() {
            return connected;
        }
    }
}
