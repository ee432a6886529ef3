package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Watches for an NFC card held to the device (for timeout ms, vibrating on a card when asked); each
 * card laid on or taken away reaches the callback, and taking it away also calls disconnectCallback.
 */
public class NFCScanCardRecognitionCall extends BaseChaynsCall {

    private int timeout;
    private boolean vibration;
    private String disconnectCallback;
    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().registerNFCRecognition(timeout, vibration, disconnectCallback, answer(_requestHandler, callback));
    }

    public static class NFCRecognitionModel {
        private boolean connected;

        public NFCRecognitionModel(boolean _connected) {
            connected = _connected;
        }
    }
}
