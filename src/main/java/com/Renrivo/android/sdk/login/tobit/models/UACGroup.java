package com.Renrivo.android.sdk.login.tobit.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user group of the logged-in user; an active group takes part in what the site shows (group 1 is
 * the admin mode). Read from the site API's user ("groupId"); kept in the preferences as JSON.
 */
public class UACGroup {

    @SerializedName("groupId")
    private int m_groupID;
    private boolean m_active;

    public int getGroupID() {
        return m_groupID;
    }

    public boolean isActive() {
        return m_active;
    }

    public void setActive(boolean _active) {
        m_active = _active;
    }
}
