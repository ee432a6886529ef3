package com.Renrivo.android.chayns.calls.action.payment;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Pays through Google Pay; the callback gets the payment token with the e-mail address and the
 * shipping address, null when the payment didn't happen.
 */
public class GooglePayPaymentCall extends BaseChaynsCall {

    @JSONRequired
    private GooglePayPaymentRequest request;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().requestGooglePayPayment(request, answer(_requestHandler, callback));
    }

    /**
     * amount in cents; allowedCards: card network numbers (WalletConstants.CARD_NETWORK_*); the
     * flags are left to Google Pay's defaults when not sent.
     */
    public static class GooglePayPaymentRequest {
        @JSONRequired
        private Integer amount;
        private String currency;
        private ArrayList<Integer> allowedCards;
        @JSONRequired
        private String publishableKey;
        private Boolean phoneRequired;
        private Boolean shippingAddressRequired;
        private Boolean uiRequired;

        public Integer getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public ArrayList<Integer> getAllowedCards() {
            return allowedCards;
        }

        public String getPublishableKey() {
            return publishableKey;
        }

        public Boolean getPhoneRequired() {
            return phoneRequired;
        }

        public Boolean getShippingAddressRequired() {
            return shippingAddressRequired;
        }

        public Boolean getUiRequired() {
            return uiRequired;
        }
    }

    public static class GooglePayPaymentResponse {
        private JsonElement googlePayToken;
        private String email;
        private GooglePayPaymentAddressResponse address;

        public void setGooglePayToken(JSONObject _googlePayToken) {
            googlePayToken = _googlePayToken != null ? JsonParser.parseString(_googlePayToken.toString()) : null;
        }

        public void setEmail(String _email) {
            email = _email;
        }

        public void setAddress(GooglePayPaymentAddressResponse _address) {
            address = _address;
        }
    }

    public static class GooglePayPaymentAddressResponse {
        private String name;
        private String address1;
        private String address2;
        private String address3;
        private String address4;
        private String address5;
        private String administrativeArea;
        private String locality;
        private String countryCode;
        private String postalCode;
        private String sortingCode;
        private String phoneNumber;
        private boolean postBox;
        private String companyName;
        private String emailAddress;

        public void setName(String _name) {
            name = _name;
        }

        public void setAddress1(String _address1) {
            address1 = _address1;
        }

        public void setAddress2(String _address2) {
            address2 = _address2;
        }

        public void setAddress3(String _address3) {
            address3 = _address3;
        }

        public void setAddress4(String _address4) {
            address4 = _address4;
        }

        public void setAddress5(String _address5) {
            address5 = _address5;
        }

        public void setAdministrativeArea(String _administrativeArea) {
            administrativeArea = _administrativeArea;
        }

        public void setLocality(String _locality) {
            locality = _locality;
        }

        public void setCountryCode(String _countryCode) {
            countryCode = _countryCode;
        }

        public void setPostalCode(String _postalCode) {
            postalCode = _postalCode;
        }

        public void setSortingCode(String _sortingCode) {
            sortingCode = _sortingCode;
        }

        public void setPhoneNumber(String _phoneNumber) {
            phoneNumber = _phoneNumber;
        }

        public void setPostBox(boolean _postBox) {
            postBox = _postBox;
        }

        public void setCompanyName(String _companyName) {
            companyName = _companyName;
        }

        public void setEmailAddress(String _emailAddress) {
            emailAddress = _emailAddress;
        }
    }
}
