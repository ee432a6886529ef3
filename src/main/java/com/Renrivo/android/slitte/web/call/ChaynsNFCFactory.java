package com.Renrivo.android.slitte.web.call;

import android.nfc.NfcAdapter;

import com.Renrivo.android.chayns.calls.action.general.NFCScanCardRecognitionCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.NFCFactory;
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * The NFC calls: whether the device has NFC and it is on, asking the app to read cards (OnNFCEvent),
 * and the page's callbacks for a card's person id, its RFID, or a card laid on and taken away
 * (recognition: its interval, vibration and disconnect function are kept on the web view for the
 * recognition service). The web view fires these callbacks when the card events arrive.
 */
public class ChaynsNFCFactory implements NFCFactory {

    private final IChaynsWebView webView;

    public ChaynsNFCFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    private NfcAdapter getAdapter() {
        return NfcAdapter.getDefaultAdapter(webView.getActivity());
    }

    @Override
    public boolean isNFCAvailable() {
        return getAdapter() != null;
    }

    @Override
    public boolean isNFCEnabled() {
        NfcAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void enableNFC() {
        EventBus.getInstance().post(new OnNFCEvent(true));
    }

    @Override
    public void disableNFC() {
        webView.removeCallback(ChaynsWebViewCallback.NFC_PERSONID);
        webView.removeCallback(ChaynsWebViewCallback.NFC_RFID);
        EventBus.getInstance().post(new OnNFCEvent(false));
    }

    @Override
    public void registerNFCRecognition(int timeout, boolean vibration, String jscall, final Callback<NFCScanCardRecognitionCall.NFCRecognitionModel> callback) {
        webView.setNFCRecognitionInterval(timeout);
        webView.setNFCRecognitionVibrate(vibration);
        webView.setNFCSilentDisconnectCallback(jscall);
        webView.setCallback(ChaynsWebViewCallback.NFC_RECOGNITION, new IValueCallback<OnNFCCardRecognitionEvent>() {
            @Override
            public void callback(OnNFCCardRecognitionEvent Value) {
                callback.callback(new NFCScanCardRecognitionCall.NFCRecognitionModel(Value != null && Value.isConnected()));
            }
        });
        EventBus.getInstance().post(new OnNFCEvent(true));
    }

    @Override
    public void scanNFCPersonId(final Callback<String> callback) {
        webView.setCallback(ChaynsWebViewCallback.NFC_PERSONID, new IValueCallback<Object>() {
            @Override
            public void callback(Object Value) {
                callback.callback(Value != null ? String.valueOf(Value) : null);
            }
        });
    }

    @Override
    public void scanNFCRfid(final Callback<String> callback) {
        webView.setCallback(ChaynsWebViewCallback.NFC_RFID, new IValueCallback<String>() {
            @Override
            public void callback(String Value) {
                callback.callback(Value);
            }
        });
    }
}
