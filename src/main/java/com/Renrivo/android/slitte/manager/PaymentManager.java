package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * Card payments through the SumUp app on the device: the payment is handed to it by its URL scheme
 * and its answer comes back to the activity under REQUEST_CODE_SUMUP.
 */
public class PaymentManager {

    public static final int REQUEST_CODE_SUMUP = 32000;

    private static final String SUMUP_PAY_URI = "sumupmerchant://pay/1.0";

    private static PaymentManager INSTANCE;

    public static synchronized PaymentManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new PaymentManager();
        }
        return INSTANCE;
    }

    /**
     * True when an app on the device takes SumUp payments.
     */
    public boolean isAvailable() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SUMUP_PAY_URI));
        return intent.resolveActivity(SlitteApp.getAppContext().getPackageManager()) != null;
    }

    /**
     * Asks the SumUp app to take _amount (in the currency's units) in _currency.
     */
    public void startPayment(Activity _activity, double _amount, String _currency, String _title) {
        Uri.Builder uri = Uri.parse(SUMUP_PAY_URI).buildUpon()
                .appendQueryParameter("app-id", _activity.getPackageName())
                .appendQueryParameter("total", String.valueOf(_amount))
                .appendQueryParameter("currency", _currency);
        if (_title != null) {
            uri.appendQueryParameter("title", _title);
        }
        _activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri.build()), REQUEST_CODE_SUMUP);
    }

    /**
     * The SumUp app's answer: its status "success" with the transaction code, anything else (or no
     * answer) is a failed payment.
     */
    public SumupPaymentCall.SumupPaymentResult getResult(Intent _data) {
        String status = null;
        String transactionCode = null;
        if (_data != null) {
            Uri uri = _data.getData();
            status = uri != null && uri.isHierarchical() ? uri.getQueryParameter("smp-status") : _data.getStringExtra("smp-status");
            transactionCode = uri != null && uri.isHierarchical() ? uri.getQueryParameter("smp-tx-code") : _data.getStringExtra("smp-tx-code");
        }
        boolean success = "success".equals(status);
        return new SumupPaymentCall.SumupPaymentResult(success, success ? transactionCode : null);
    }
}
