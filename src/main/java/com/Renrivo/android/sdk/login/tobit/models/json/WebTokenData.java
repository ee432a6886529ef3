package com.Renrivo.android.sdk.login.tobit.models.json;

import org.json.JSONObject;

/**
 * The user data in a web token's payload (its middle part, JSON). A claim the token lacks reads as
 * null, or 0 for the user id.
 */
public class WebTokenData {

    private final String m_personID;
    private final int m_tobitUserID;
    private final String m_facebookUserID;
    private final String m_firstName;
    private final String m_lastName;
    private final boolean m_upperCase;

    public WebTokenData(JSONObject _payload) {
        m_personID = text(_payload, "PersonID");
        m_tobitUserID = _payload.optInt("TobitUserID", 0);
        m_facebookUserID = text(_payload, "FacebookUserID");
        m_firstName = text(_payload, "FirstName");
        m_lastName = text(_payload, "LastName");
        m_upperCase = _payload.optBoolean("IsUpperCase", false);
    }

    private static String text(JSONObject _payload, String _key) {
        return _payload.isNull(_key) ? null : _payload.optString(_key);
    }

    public String getPersonID() {
        return m_personID;
    }

    public int getTobitUserID() {
        return m_tobitUserID;
    }

    public String getFacebookUserID() {
        return m_facebookUserID;
    }

    public String getFirstName() {
        return m_firstName;
    }

    public String getLastName() {
        return m_lastName;
    }

    /**
     * First and last name, or whichever of them the token has; null with neither.
     */
    public String getName() {
        if (m_firstName == null || m_lastName == null) {
            return m_firstName != null ? m_firstName : m_lastName;
        }
        return m_firstName + " " + m_lastName;
    }

    /**
     * Whether the user's password counts in upper case (it is hashed upper-cased).
     */
    public boolean isUpperCase() {
        return m_upperCase;
    }
}
