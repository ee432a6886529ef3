package com.Renrivo.android.chayns.calls.action.base;

import com.Renrivo.android.chayns.calls.commands.General;
import com.Renrivo.android.chayns.calls.commands.Payment;

/**
 * The action code of a call string, {"action": n, "value": {...}}, read before its value.
 */
public class ActionBaseCall {

    private Integer action;

    /**
     * The general command of the code, null when the code is missing or names none.
     */
    public General getAction() {
        if (action != null) {
            for (General general : General.values()) {
                if (general.getValue() == action) {
                    return general;
                }
            }
        }
        return null;
    }

    /**
     * The payment command of the code, UNKNOWN when it names none.
     */
    public Payment getPaymentAction() {
        if (action != null) {
            for (Payment payment : Payment.values()) {
                if (payment.getValue() == action) {
                    return payment;
                }
            }
        }
        return Payment.UNKNOWN;
    }
}
