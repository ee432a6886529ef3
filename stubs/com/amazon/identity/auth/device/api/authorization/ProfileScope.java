/*
 * Stand-in for Login with Amazon (not served): the profile permissions asked for at sign-in.
 */
package com.amazon.identity.auth.device.api.authorization;

public class ProfileScope implements Scope {
    private final String m_name;

    private ProfileScope(String _name) {
        m_name = _name;
    }

    public static Scope profile() {
        return new ProfileScope("profile");
    }

    public static Scope postalCode() {
        return new ProfileScope("postal_code");
    }

    @Override
    public String toString() {
        return m_name;
    }
}
