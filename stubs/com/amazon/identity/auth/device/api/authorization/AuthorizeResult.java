/*
 * Stand-in for Login with Amazon (not served): the outcome of a sign-in; the stand-in has no token.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeResult {
    private final String m_accessToken;
    private final String m_clientId;

    AuthorizeResult(String _accessToken, String _clientId) {
        m_accessToken = _accessToken;
        m_clientId = _clientId;
    }

    public String getAccessToken() {
        return m_accessToken;
    }

    public String getClientId() {
        return m_clientId;
    }
}
