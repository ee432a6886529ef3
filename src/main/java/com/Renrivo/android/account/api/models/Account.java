package com.Renrivo.android.account.api.models;

/**
 * An account of the account service (read by Gson): the person it belongs to and the card (RFID)
 * that identifies it.
 */
public class Account {

    private String personId;
    private String rfid;

    public String getPersonId() {
        return personId;
    }

    public String getRfid() {
        return rfid;
    }
}
