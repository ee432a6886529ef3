package com.Renrivo.android.sdk.login.tobit.models;

/**
 * Told the outcome of a login once the session has its long token.
 */
public interface LoginCallback<T> {
    void callback(T _value);
}
