package com.Renrivo.android.sdk.login.tobit.models.json.response;

/**
 * The sign-in service's answer to the older Session: a web token, or the status that refused it.
 */
public class TobitLoginResponse {

    private final ResponseStatusCode m_status;
    private final String m_webToken;

    public TobitLoginResponse(ResponseStatusCode _status, String _webToken) {
        m_status = _status;
        m_webToken = _webToken;
    }

    public ResponseStatusCode getStatus() {
        return m_status;
    }

    public String getWebToken() {
        return m_webToken;
    }
}
