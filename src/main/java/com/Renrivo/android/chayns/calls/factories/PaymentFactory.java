package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Payment area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface PaymentFactory {
    void isGooglePayAvailable(Callback<GooglePayAvailableCall.GooglePayAvailableResponse> callback);
    void requestGooglePayPayment(GooglePayPaymentCall.GooglePayPaymentRequest request, Callback<GooglePayPaymentCall.GooglePayPaymentResponse> callback);
}
