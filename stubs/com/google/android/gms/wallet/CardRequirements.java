/*
 * Stand-in for play-services-wallet (Google Pay, not served): the card networks a payment accepts.
 */
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CardRequirements {

    final List<Integer> m_allowedCardNetworks = new ArrayList<>();

    public static Builder newBuilder() {
        return new CardRequirements().new Builder();
    }

    public class Builder {
        public Builder addAllowedCardNetworks(Collection<Integer> _networks) {
            m_allowedCardNetworks.addAll(_networks);
            return this;
        }

        public CardRequirements build() {
            return CardRequirements.this;
        }
    }
}
