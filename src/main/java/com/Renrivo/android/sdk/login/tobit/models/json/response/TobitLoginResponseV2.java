/*
 * Carries one token call's result: the token and expiry strings taken from the JSON reply, a
 * status that the caller sets, and an absolute cache-expiry time in milliseconds. Until the caller
 * changes them, status is ERROR_EXCEPTION and cacheControl is 1 ms past the epoch, so the cache
 * time already lies in the past.
 */
package com.Renrivo.android.sdk.login.tobit.models.json.response;

import org.json.JSONObject;

public class TobitLoginResponseV2 {

    private String token;
    private String Expires;
    private long cacheControl = 1; // assume it expired
    private ResponseStatusCode Status = ResponseStatusCode.ERROR_EXCEPTION;


    public TobitLoginResponseV2(){

    }

    public TobitLoginResponseV2(JSONObject _object) throws Exception {

        // getString throws when "token" or "expires" is absent, so construction fails rather than
        // yielding a half-filled object.
        token = _object.getString("token");
        Expires = _object.getString("expires");

    }

    public void setCacheControl(int cacheControlValue) {
        // The seconds are widened to long by 1000L before multiplying, so max-age 3600 gives now +
        // 3,600,000 ms without int overflow.
        this.cacheControl = System.currentTimeMillis() +  (cacheControlValue * 1000L);
    }

    public String getToken() {
        return token;
    }

    public void setStatus(ResponseStatusCode status) {
        Status = status;
    }

    public ResponseStatusCode getStatus() {
        return Status;
    }

    public String getExpires() {
        return Expires;
    }

    public long getCacheControl() {
        return cacheControl;
    }
}
