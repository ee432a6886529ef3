package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Pays through a SumUp terminal; the callback gets the result.
 */
public class SumupPaymentCall extends BaseChaynsCall {

    @JSONRequired
    private SumupPaymentRequest request;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().requestPayment(request, answer(_requestHandler, callback));
    }

    /**
     * The amount in the currency's units (e.g. 12.5), the currency an ISO 4217 code.
     */
    public static class SumupPaymentRequest {
        @JSONRequired
        private Double amount;
        @JSONRequired
        private String currency;
        private String title;

        public Double getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class SumupPaymentResult {
        private boolean success;
        private String transactionCode;

        public SumupPaymentResult(boolean _success, String _transactionCode) {
            success = _success;
            transactionCode = _transactionCode;
        }
    }
}
