package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The NFC area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface NFCFactory {
    boolean isNFCAvailable();
    boolean isNFCEnabled();
    void enableNFC();
    void disableNFC();
    void registerNFCRecognition(int timeout, boolean vibration, String disconnectCallback, Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback);
    void scanNFCPersonId(Callback<String> callback);
    void scanNFCRfid(Callback<String> callback);
}
