/*
 * Stand-in for play-services-wallet (Google Pay, not served): a payment request.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public class PaymentDataRequest {

    TransactionInfo m_transactionInfo;
    final List<Integer> m_allowedPaymentMethods = new ArrayList<>();
    boolean m_emailRequired;
    boolean m_uiRequired;
    boolean m_phoneNumberRequired;
    boolean m_shippingAddressRequired;
    CardRequirements m_cardRequirements;
    PaymentMethodTokenizationParameters m_tokenizationParameters;

    public static Builder newBuilder() {
        return new PaymentDataRequest().new Builder();
    }

    public class Builder {
        public Builder setTransactionInfo(TransactionInfo _transactionInfo) {
            m_transactionInfo = _transactionInfo;
            return this;
        }

        public Builder addAllowedPaymentMethod(int _method) {
            m_allowedPaymentMethods.add(_method);
            return this;
        }

        public Builder setEmailRequired(boolean _required) {
            m_emailRequired = _required;
            return this;
        }

        public Builder setUiRequired(boolean _required) {
            m_uiRequired = _required;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean _required) {
            m_phoneNumberRequired = _required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean _required) {
            m_shippingAddressRequired = _required;
            return this;
        }

        public Builder setCardRequirements(CardRequirements _cardRequirements) {
            m_cardRequirements = _cardRequirements;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters _parameters) {
            m_tokenizationParameters = _parameters;
            return this;
        }

        public PaymentDataRequest build() {
            return PaymentDataRequest.this;
        }
    }
}
