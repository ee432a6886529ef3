/*
 * Stand-in for play-services-wallet (Google Pay, not served): how the payment's token is made (the
 * gateway and its parameters).
 */
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public class PaymentMethodTokenizationParameters {

    int m_tokenizationType;
    final Map<String, String> m_parameters = new HashMap<>();

    public static Builder newBuilder() {
        return new PaymentMethodTokenizationParameters().new Builder();
    }

    public class Builder {
        public Builder setPaymentMethodTokenizationType(int _type) {
            m_tokenizationType = _type;
            return this;
        }

        public Builder addParameter(String _name, String _value) {
            m_parameters.put(_name, _value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return PaymentMethodTokenizationParameters.this;
        }
    }
}
