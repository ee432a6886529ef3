/*
 * Forwards a login request for a numbered provider to the call interface's authProviderLogin; this
 * class sends no result back to the page.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AuthProvidersLoginCall extends BaseChaynsCall {


    @JSONRequired
    private int provider;

    public AuthProvidersLoginCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().authProviderLogin(provider);
    }

    /**
     * Names the four provider numbers 0 to 3; call passes provider on as a raw int and does not
     * check it against these values.
     */
    public enum AUTH_PROVIDER {
        FACEBOOK(0),
        GOOGLE(1),
        AZURE(2),
        AMAZON(3);

        private int value;

        AUTH_PROVIDER(int _value) {
            this.value = _value;
        }

        public int getValue() {
            return value;
        }
    }

}
