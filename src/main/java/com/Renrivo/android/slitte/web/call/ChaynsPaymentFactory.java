/*
 * Connects the chayns payment calls to Google Pay through a Wallet PaymentsClient built for the
 * test environment. isGooglePayAvailable asks the client whether card or tokenized-card payment is
 * possible and always answers a non-null callback, with false when the check fails.
 * requestGooglePayPayment first registers a handler on the web view under
 * GOOGLEPAY_PAYMENT_REQUEST, then builds a PaymentDataRequest with createPaymentDataRequest and
 * starts it through AutoResolveHelper. The resulting PaymentData comes back through that handler,
 * which turns it into a response holding the token JSON, an optional address and the email.
 * Because the handler is registered before the task is started, it is in place when the result
 * arrives.
 */
package com.Renrivo.android.slitte.web.call;

import android.support.annotation.NonNull;

import com.Renrivo.android.chayns.calls.action.payment.GooglePayAvailableCall;
import com.Renrivo.android.chayns.calls.action.payment.GooglePayPaymentCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.PaymentFactory;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentFactory by keeping one PaymentsClient and one web view for the factory's
 * lifetime, and both payment methods use them.
 */
public class ChaynsPaymentFactory implements PaymentFactory{
    // A client to interact with the Google Wallet API
    private PaymentsClient paymentsClient;
    /**
     * Supplies the activity that the Wallet client and AutoResolveHelper need, and receives the
     * payment result callback.
     */
    private IChaynsWebView webview;
    /**
     * AutoResolveHelper delivers the outcome of loadPaymentData to the activity's onActivityResult
     * under this request code, so the receiving side must match on the same value.
     */
    public static final int GOOGLE_PAYMENT_REQUEST_CODE = 31245;
    private Gson gson;

    /**
     * The web view must already have an activity here, because the PaymentsClient is bound to it
     * at construction.
     */
    public ChaynsPaymentFactory(IChaynsWebView _webview) {
        webview = _webview;

        paymentsClient = Wallet.getPaymentsClient(
                webview.getActivity(),
                new Wallet.WalletOptions.Builder()
                        .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                        .build());

        gson = new Gson();
    }

    @Override
    public void isGooglePayAvailable(final Callback<GooglePayAvailableCall.GooglePayAvailableResponse> callback) {
        // Both allowed payment methods here match the ones that createPaymentDataRequest later
        // offers, so a positive answer covers the request that would follow.
        IsReadyToPayRequest request =
                IsReadyToPayRequest.newBuilder()
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .build();
        Task<Boolean> task = paymentsClient.isReadyToPay(request);

        task.addOnCompleteListener(
                new OnCompleteListener<Boolean>() {
                    public void onComplete(@NonNull Task<Boolean> task) {
                        try {
                            // getResult rethrows a failed task's error as ApiException, so a
                            // failure ends in the catch branch and is reported as false rather
                            // than left unanswered.
                            boolean result = task.getResult(ApiException.class);
                            if (callback != null) {
                                callback.callback(new GooglePayAvailableCall.GooglePayAvailableResponse(result));
                            }
                        } catch (ApiException exception) {
                            exception.printStackTrace();

                            if (callback != null) {
                                callback.callback(new GooglePayAvailableCall.GooglePayAvailableResponse(false));
                            }
                        }
                    }
                });
    }

    @Override
    public void requestGooglePayPayment(GooglePayPaymentCall.GooglePayPaymentRequest request, final Callback<GooglePayPaymentCall.GooglePayPaymentResponse> callback) {
        // Only start a payment with a non-zero amount and a publishable key
        if(request.getAmount().intValue() != 0 && request.getPublishableKey() != null
                && request.getPublishableKey().length() != 0) {
            // Registered before loadPaymentData is started, so the result routed back to the web
            // view has a handler to land on.
            webview.setCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST, new IValueCallback<PaymentData>() {
                @Override
                public void callback(PaymentData _paymentData) {
                    // A null PaymentData leads to callback(null).
                    if(_paymentData != null) {

                        _paymentData.getCardInfo();
                        UserAddress address = _paymentData.getShippingAddress();

                        // The raw token is a JSON string and is passed on as a parsed JSONObject.
                        String rawToken = _paymentData.getPaymentMethodToken().getToken();

                        JSONObject token;
                        try {
                            token = new JSONObject(rawToken);
                        }catch (JSONException e){
                            // If the token does not parse as JSON, the caller gets null instead of
                            // a partial response.
                            callback.callback(null);
                            return;
                        }

                        // Stays null unless a shipping address was returned, so the response's
                        // address field is null in that case.
                        GooglePayPaymentCall.GooglePayPaymentAddressResponse paymentAddress = null;

                        if(address != null){
                            paymentAddress = new GooglePayPaymentCall.GooglePayPaymentAddressResponse();
                            paymentAddress.setName(address.getName());
                            paymentAddress.setAddress1(address.getAddress1());
                            paymentAddress.setAddress2(address.getAddress2());
                            paymentAddress.setAddress3(address.getAddress3());
                            paymentAddress.setAddress4(address.getAddress4());
                            paymentAddress.setAddress5(address.getAddress5());
                            paymentAddress.setAdministrativeArea(address.getAdministrativeArea());
                            paymentAddress.setLocality(address.getLocality());
                            paymentAddress.setCountryCode(address.getCountryCode());
                            paymentAddress.setPostalCode(address.getPostalCode());
                            paymentAddress.setSortingCode(address.getSortingCode());
                            paymentAddress.setPhoneNumber(address.getPhoneNumber());
                            paymentAddress.setPostBox(address.isPostBox());
                            paymentAddress.setCompanyName(address.getCompanyName());
                            paymentAddress.setEmailAddress(address.getEmailAddress());
                        }

                        // The email is always copied, since createPaymentDataRequest sets email as
                        // required.
                        GooglePayPaymentCall.GooglePayPaymentResponse retValue = new GooglePayPaymentCall.GooglePayPaymentResponse();
                        retValue.setGooglePayToken(token);
                        retValue.setAddress(paymentAddress);
                        retValue.setEmail(_paymentData.getEmail());

                        callback.callback(retValue);
                    }else{
                        callback.callback(null);
                    }
                }
            });

            PaymentDataRequest paymentDataRequest = createPaymentDataRequest(request);
            if(paymentDataRequest != null) {
                AutoResolveHelper.resolveTask(
                        paymentsClient.loadPaymentData(paymentDataRequest),
                        webview.getActivity(), GOOGLE_PAYMENT_REQUEST_CODE);
            }
        }
    }

    /**
     * Builds the Google Pay request from the chayns request, starting from these defaults: EUR, a
     * UI-required flag of true, no phone, no shipping address, and four card networks. Each
     * default is replaced only by a non-null request value, and for currency also only by a
     * non-empty one.
     */
    private PaymentDataRequest createPaymentDataRequest(final GooglePayPaymentCall.GooglePayPaymentRequest request){
        // Treats the amount as minor units and formats it with Java's double-to-string conversion.
        // For example, 1999 gives "19.99", 100 gives "1.0" and 5 gives "0.05".
        String price = request.getAmount().intValue() / 100.0 + "";
        String currencyCode = "EUR";
        // requiresFoldedCard feeds setUiRequired below.
        boolean requiresFoldedCard = true, requiresPhone = false, shippingAddressRequired = false;
        PaymentMethodTokenizationParameters parameters;

        if(request.getCurrency() != null && request.getCurrency().length() > 0){
            currencyCode = request.getCurrency();
        }

        if(request.getUiRequired() != null){
            requiresFoldedCard = request.getUiRequired();
        }

        if(request.getPhoneRequired() != null){
            requiresPhone = request.getPhoneRequired();
        }

        if(request.getShippingAddressRequired() != null){
            shippingAddressRequired = request.getShippingAddressRequired();
        }

        // CardRequirements
        List<Integer> allowedCardNetworks = Arrays.asList(WalletConstants.CARD_NETWORK_AMEX,
                WalletConstants.CARD_NETWORK_DISCOVER, WalletConstants.CARD_NETWORK_VISA,
                WalletConstants.CARD_NETWORK_MASTERCARD);

        // The request's list replaces the default networks only if at least one entry survives the
        // filter. For example, [2, 9] gives [2], while [0, 7] keeps the four defaults.
        if(request.getAllowedCards() != null && request.getAllowedCards().size() > 0){
            List<Integer> supportedCards = new ArrayList<>();

            // Only card network ids 1 to 6 are accepted
            for(Integer item : request.getAllowedCards()){
                if(item.intValue() >= 1 && item.intValue() <= 6){
                    supportedCards.add(item);
                }
            }

            if(supportedCards.size() > 0){
                allowedCardNetworks = supportedCards;
            }
        }

        CardRequirements cardRequirements =
                CardRequirements.newBuilder()
                        .addAllowedCardNetworks(allowedCardNetworks)
                        .build();

        // TOTAL_PRICE_STATUS_FINAL declares the price string as the final amount to charge.
        PaymentDataRequest.Builder builder = PaymentDataRequest.newBuilder()
                        .setTransactionInfo(
                                TransactionInfo.newBuilder()
                                        .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                                        .setTotalPrice(price)
                                        .setCurrencyCode(currencyCode)
                                        .build())
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD)
                        .addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD)
                        .setEmailRequired(true)
                        .setUiRequired(requiresFoldedCard)
                        .setPhoneNumberRequired(requiresPhone)
                        .setShippingAddressRequired(shippingAddressRequired)
                        .setCardRequirements(cardRequirements);

        // TokenizationParameters
        parameters = createTokenizationParameters(request.getPublishableKey());
        // The tokenization parameters come from the publishable key that requestGooglePayPayment
        // already checked to be non-empty.
        builder.setPaymentMethodTokenizationParameters(parameters);

        return builder.build();
    }

    /**
     * Asks Google Pay to tokenize through the Stripe gateway, passing the given publishable key
     * and the Stripe version string as gateway parameters.
     */
    private PaymentMethodTokenizationParameters createTokenizationParameters(String _apiKey) {
        return PaymentMethodTokenizationParameters.newBuilder()
                .setPaymentMethodTokenizationType(
                        WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY)
                .addParameter("gateway", "stripe")
                .addParameter("stripe:publishableKey", _apiKey)
                .addParameter("stripe:version", "5.1.0")
                .build();
    }
}
