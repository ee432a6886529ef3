package com.Renrivo.android.slitte.web.call;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.SumupPaymentFactory;
import com.Renrivo.android.slitte.manager.PaymentManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

/**
 * Hands the pages' SumUp payments to PaymentManager; the SumUp app's answer comes back through the
 * activity result to the SUMUP_PAYMENT callback.
 */
public class ChaynsSumupPaymentFactory implements SumupPaymentFactory {

    private IChaynsWebView webview;

    public ChaynsSumupPaymentFactory(IChaynsWebView _webview) {
        webview = _webview;
    }

    @Override
    public void requestPayment(SumupPaymentCall.SumupPaymentRequest request, final Callback<SumupPaymentCall.SumupPaymentResult> callback) {
        // Without the SumUp app the payment fails at once.
        if (!PaymentManager.getINSTANCE().isAvailable() || webview.getActivity() == null) {
            callback.callback(new SumupPaymentCall.SumupPaymentResult(false, null));
            return;
        }
        webview.setCallback(ChaynsWebViewCallback.SUMUP_PAYMENT, new IValueCallback<Intent>() {
            @Override
            public void callback(Intent _data) {
                webview.removeCallback(ChaynsWebViewCallback.SUMUP_PAYMENT);
                callback.callback(PaymentManager.getINSTANCE().getResult(_data));
            }
        });
        PaymentManager.getINSTANCE().startPayment(webview.getActivity(), request.getAmount(), request.getCurrency(), request.getTitle());
    }

    /**
     * The terminal is set up and kept by the SumUp app itself; the app keeps no terminal settings
     * of its own to clear.
     */
    @Override
    public void clearTerminalSettings() {
    }
}
