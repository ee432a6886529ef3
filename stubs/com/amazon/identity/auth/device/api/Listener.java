/*
 * Stand-in for Login with Amazon (not served): receives the outcome of a sign-in service call.
 */
package com.amazon.identity.auth.device.api;

public interface Listener<T, U> {
    void onSuccess(T _result);

    void onError(U _error);
}
