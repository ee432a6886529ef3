package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

/**
 * Test side of the billing stand-in: only tests pay, by setting the package-private
 * PaymentsClient.s_testPayment, and read the request that the app made.
 */
public final class TestPayments {

    private TestPayments() {
    }

    /** The user pays with a card whose gateway token is _token; null: the user doesn't pay. */
    public static void pay(String _token, String _email, UserAddress _address) {
        PaymentsClient.s_testPayment = _token == null ? null : new PaymentData("Visa 1111", _token, _email, _address);
        PaymentsClient.s_lastRequest = null;
    }

    /** "price currency publishableKey" of the last payment request, null when none was made. */
    public static String lastRequest() {
        PaymentDataRequest request = PaymentsClient.s_lastRequest;
        return request == null ? null : request.m_transactionInfo.m_totalPrice + " " + request.m_transactionInfo.m_currencyCode
                + " " + request.m_tokenizationParameters.m_parameters.get("stripe:publishableKey");
    }
}
