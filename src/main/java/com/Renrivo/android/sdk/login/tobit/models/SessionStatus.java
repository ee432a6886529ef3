package com.Renrivo.android.sdk.login.tobit.models;

/**
 * The state of the session; stored by ordinal, so NOT_LOGGED_IN (0) is the default.
 */
public enum SessionStatus {
    NOT_LOGGED_IN, LOGGED_IN, FORCE_LOGOUT
}
