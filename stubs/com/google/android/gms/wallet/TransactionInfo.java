/*
 * Stand-in for play-services-wallet (Google Pay, not served): the price and currency of a payment.
 */
package com.google.android.gms.wallet;

public class TransactionInfo {

    int m_totalPriceStatus;
    String m_totalPrice;
    String m_currencyCode;

    public static Builder newBuilder() {
        return new TransactionInfo().new Builder();
    }

    public class Builder {
        public Builder setTotalPriceStatus(int _status) {
            m_totalPriceStatus = _status;
            return this;
        }

        public Builder setTotalPrice(String _price) {
            m_totalPrice = _price;
            return this;
        }

        public Builder setCurrencyCode(String _currencyCode) {
            m_currencyCode = _currencyCode;
            return this;
        }

        public TransactionInfo build() {
            return TransactionInfo.this;
        }
    }
}
