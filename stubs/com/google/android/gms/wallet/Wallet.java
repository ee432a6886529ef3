/*
 * Stand-in for play-services-wallet (Google Pay, not served): makes the billing stand-in's client.
 */
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    public static PaymentsClient getPaymentsClient(Activity _activity, WalletOptions _options) {
        return new PaymentsClient(_options);
    }

    public static final class WalletOptions {
        int m_environment;

        public static final class Builder {
            private final WalletOptions m_options = new WalletOptions();

            public Builder setEnvironment(int _environment) {
                m_options.m_environment = _environment;
                return this;
            }

            public WalletOptions build() {
                return m_options;
            }
        }
    }

    private Wallet() {
    }
}
