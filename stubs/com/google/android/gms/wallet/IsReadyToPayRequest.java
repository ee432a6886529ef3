/*
 * Stand-in for play-services-wallet (Google Pay, not served): asks whether the user can pay.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public class IsReadyToPayRequest {

    final List<Integer> m_allowedPaymentMethods = new ArrayList<>();

    public static Builder newBuilder() {
        return new IsReadyToPayRequest().new Builder();
    }

    public class Builder {
        public Builder addAllowedPaymentMethod(int _method) {
            m_allowedPaymentMethods.add(_method);
            return this;
        }

        public IsReadyToPayRequest build() {
            return IsReadyToPayRequest.this;
        }
    }
}
