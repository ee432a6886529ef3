package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.Currency;

/**
 * Pays price (in cents, currency an ISO 4217 code) through a Payleven terminal; the callback gets
 * {status} (a STATUS number), NOT_AVAILABLE when the app has no Payleven.
 */
public class PaylevenPaymentCall extends BaseChaynsCall {

    private String paylevenToken;
    private String title;
    @JSONRequired
    private int price;
    @JSONRequired
    private String currency;
    private String pur;
    private String account;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (!_requestHandler.getCallInterface().isPaylevenAvailable()) {
            injectJavascript(_requestHandler, callback, new StatusResponse(STATUS.NOT_AVAILABLE));
            return;
        }
        Currency paymentCurrency;
        try {
            paymentCurrency = Currency.getInstance(currency != null ? currency : "");
        } catch (IllegalArgumentException e) {
            injectJavascript(_requestHandler, callback, new StatusResponse(STATUS.FAILED));
            return;
        }
        _requestHandler.getCallInterface().doPaylevenPayment(paylevenToken, title, price, paymentCurrency, pur, account,
                value -> injectJavascript(_requestHandler, callback, new StatusResponse(value)));
    }

    private static class StatusResponse {
        private int status;

        StatusResponse(STATUS _status) {
            status = (_status != null ? _status : STATUS.FAILED).ordinal();
        }
    }

    public enum STATUS {
        SUCCESS,
        FAILED,
        CANCELED,
        NOT_AVAILABLE
    }

    /**
     * Payments through Payleven, for the app that has it.
     */
    public interface IPayleven {
        boolean isPaylevenAvailable();

        void doPaylevenPayment(String paylevenToken, String title, int price, Currency currency, String pur, String account, Callback<STATUS> responseCallback);
    }
}
