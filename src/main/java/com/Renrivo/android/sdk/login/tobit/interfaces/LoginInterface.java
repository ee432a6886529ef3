package com.Renrivo.android.sdk.login.tobit.interfaces;

import com.Renrivo.android.sdk.login.tobit.models.SessionStatus;

/**
 * Told by the session after each login, renewal or forced logout.
 */
public interface LoginInterface {
    void onLogin(SessionStatus _newStatus, SessionStatus _oldStatus);
}
