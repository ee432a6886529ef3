/*
 * Stand-in for play-services-wallet (Google Pay, not served): the gateway's token of a payment.
 */
package com.google.android.gms.wallet;

import java.io.Serializable;

public class PaymentMethodToken implements Serializable {

    private final String m_token;

    PaymentMethodToken(String _token) {
        m_token = _token;
    }

    public String getToken() {
        return m_token;
    }
}
