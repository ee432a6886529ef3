/*
 * Holds the JSON body that TobitLoginNetV2 sends to the login service's "token" path, serialized
 * by Jackson straight from these fields. Because of NON_DEFAULT inclusion, a field left at zero or
 * false is left out of the JSON.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.request;

import com.Renrivo.android.slitte.utils.base.BaseJSONModel;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TobitRenewFBRequestV2  extends BaseJSONModel {


    private int LocationID;
    private int tokenType;
    private boolean createIfNotExists;
    private boolean debug;
    private boolean IsHash;

    public TobitRenewFBRequestV2(){

    }

	/**
	 * TobitLoginNetV2 uses this constructor for token requests, with tokenType 4 when a provider
	 * is given and 1 otherwise.
	 */
	public TobitRenewFBRequestV2(int _locationID, int _tokenType){
		this.LocationID = _locationID;
		this.tokenType = _tokenType;
	}

	public TobitRenewFBRequestV2(int _locationID){
		this.LocationID = _locationID;
	}

    public void setLocationID(int locationID) {
        LocationID = locationID;
    }

    public void setTokenType(int tokenType) {
        this.tokenType = tokenType;
    }

    public void setCreateIfNotExists(boolean createIfNotExists) {
        this.createIfNotExists = createIfNotExists;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Since IsHash defaults to false, the key is only emitted once this is called with true.
     */
    public void setHash(boolean hash) {
        IsHash = hash;
    }
}
