/*
 * Stand-in for play-services-wallet (Google Pay, not served): a made payment. Only a test in this
 * package can make one (see PaymentsClient).
 */
package com.google.android.gms.wallet;

import android.content.Intent;

import com.google.android.gms.identity.intents.model.UserAddress;

import java.io.Serializable;

public class PaymentData implements Serializable {

    static final String EXTRA = "com.google.android.gms.wallet.PaymentData";

    private final String m_cardInfo;
    private final PaymentMethodToken m_token;
    private final String m_email;
    private final UserAddress m_shippingAddress;

    PaymentData(String _cardInfo, String _token, String _email, UserAddress _shippingAddress) {
        m_cardInfo = _cardInfo;
        m_token = new PaymentMethodToken(_token);
        m_email = _email;
        m_shippingAddress = _shippingAddress;
    }

    /** The payment in a result intent of AutoResolveHelper, or null. */
    public static PaymentData getFromIntent(Intent _intent) {
        return _intent == null ? null : (PaymentData) _intent.getSerializableExtra(EXTRA);
    }

    /** The card paid with, as shown to the user. */
    public String getCardInfo() {
        return m_cardInfo;
    }

    public UserAddress getShippingAddress() {
        return m_shippingAddress;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return m_token;
    }

    public String getEmail() {
        return m_email;
    }

    /** The payment as handed to a request: e-mail and shipping address only where it asks for them. */
    PaymentData forRequest(PaymentDataRequest _request) {
        return new PaymentData(m_cardInfo, m_token.getToken(), _request.m_emailRequired ? m_email : null,
                _request.m_shippingAddressRequired ? m_shippingAddress : null);
    }
}
