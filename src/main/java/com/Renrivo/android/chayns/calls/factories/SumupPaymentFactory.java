package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The SumupPayment area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface SumupPaymentFactory {
    void requestPayment(SumupPaymentCall.SumupPaymentRequest request, Callback<SumupPaymentCall.SumupPaymentResult> callback);
    void clearTerminalSettings();
}
