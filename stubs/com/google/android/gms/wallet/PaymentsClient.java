/*
 * Stand-in for play-services-wallet (Google Pay, not served), a billing stand-in: not ready to pay,
 * and a payment request ends unpaid (cancelled), unless a test in this package sets a payment.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {

    /**
     * Test hook, package-private so that only a test in this package (src/test/java) can set it;
     * no main code or setting reaches it. Null, the only value outside tests: the user does not pay.
     */
    static PaymentData s_testPayment = null;
    /** The last payment request, for a test in this package to read. */
    static PaymentDataRequest s_lastRequest = null;

    final Wallet.WalletOptions m_options;

    PaymentsClient(Wallet.WalletOptions _options) {
        m_options = _options;
    }

    /** Ready only with a card to pay with, which only a test can give. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest _request) {
        return Tasks.forResult(s_testPayment != null);
    }

    /** Cancelled (unpaid), or with a test's payment: the data the request asked for. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest _request) {
        s_lastRequest = _request;
        PaymentData payment = s_testPayment;
        if (payment == null) {
            return Tasks.forCanceled();
        }
        return Tasks.forResult(payment.forRequest(_request));
    }
}
