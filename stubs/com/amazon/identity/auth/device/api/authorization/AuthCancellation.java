/*
 * Stand-in for Login with Amazon (not served): tells that a sign-in ended without the user's consent.
 */
package com.amazon.identity.auth.device.api.authorization;

public class AuthCancellation {
    private final String m_description;

    AuthCancellation(String _description) {
        m_description = _description;
    }

    @Override
    public String toString() {
        return m_description;
    }
}
