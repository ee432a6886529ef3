package com.Renrivo.android.sdk.login.events;

/**
 * Posted when the Facebook login found at start has been refreshed (or could not be).
 */
public class OnLoginDoneEvent {

    private final boolean m_success;

    public OnLoginDoneEvent(boolean _success) {
        m_success = _success;
    }

    public boolean isSuccess() {
        return m_success;
    }
}
