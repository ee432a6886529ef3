/*
 * Receives payment requests that page script sends as JSON and hands each one to a typed call
 * object. The constructor registers the instance on the webview under the JS_INTERFACE name, which
 * lets page script reach call. call parses the JSON once through getBaseCall to learn the payment
 * action. It then maps that action to a RootChaynsCall type that wraps one of five payment call
 * classes, and passes the same JSON and that type to executeCall.
 */
package com.Renrivo.android.chayns.calls;

import android.webkit.JavascriptInterface;

import com.Renrivo.android.chayns.calls.action.base.ActionBaseCall;
import com.Renrivo.android.chayns.calls.action.base.RootChaynsCall;
import com.Renrivo.android.chayns.calls.action.payment.ClearSumupTerminalSettingsCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.PaylevenPaymentCall;
import com.Renrivo.android.chayns.calls.action.payment.SumupPaymentCall;
import com.Renrivo.android.chayns.calls.commands.Payment;
import com.Renrivo.android.chayns.calls.data.All;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PaymentCallsInterface extends BaseCallsInterface {

    private static final String JS_INTERFACE = "chaynsPayment";

    /**
     * Registering here makes the object reachable from script once construction finishes; call and
     * webView are first handed to the base class, which getWebView and executeCall depend on.
     */
    public PaymentCallsInterface(All call, ICallsWebview webView) {
        super(call, webView);
        getWebView().addJavascriptInterface(this, JS_INTERFACE);
    }

    @Override
    @JavascriptInterface
    public void call(String json) {
        // Null or empty JSON is dropped with no reply to the page.
        if (json == null || json.length() <= 0) {
            return;
        }

        ActionBaseCall baseAction = getBaseCall(json);

        if (baseAction == null) {
            // Wrong call
            return;
        }

        // The action read here drives the switch; any Payment value not listed falls to the
        // default case and is ignored.
        Payment action = baseAction.getPaymentAction();
        Type paymentAction = null;

        // Each case builds an anonymous Gson TypeToken subclass, because type erasure would
        // otherwise lose the RootChaynsCall type argument at runtime; executeCall then receives
        // the original json string plus that captured type.
        switch (action) {
            case PAYLEVEN_PAYMENT:
                paymentAction = new TypeToken<RootChaynsCall<PaylevenPaymentCall>>() {
                }.getType();
                executeCall(baseAction, json, paymentAction);
                break;
            case SUMUP_PAYMENT:
                paymentAction = new TypeToken<RootChaynsCall<SumupPaymentCall>>() {
                }.getType();
                executeCall(baseAction, json, paymentAction);
                break;
            case CLEAR_SUMUP_TERMINAL_SETTINGS:
                paymentAction = new TypeToken<RootChaynsCall<ClearSumupTerminalSettingsCall>>() {
                }.getType();
                executeCall(baseAction, json, paymentAction);
                break;
            case GOOGLEPAY_AVAILABLE:
                paymentAction = new TypeToken<RootChaynsCall<GooglePayAvailableCall>>() {
                }.getType();
                executeCall(baseAction, json, paymentAction);
                break;
            case GOOGLEPAY_PAYMENT:
                paymentAction = new TypeToken<RootChaynsCall<GooglePayPaymentCall>>() {
                }.getType();
                executeCall(baseAction, json, paymentAction);
                break;
            default:
                // Unknown
                break;
        }
    }
}
