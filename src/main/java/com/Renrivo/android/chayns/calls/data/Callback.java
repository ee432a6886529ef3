package com.Renrivo.android.chayns.calls.data;

/**
 * Answer of a factory to the call that asked it.
 */
public interface Callback<T> {
    void callback(T value);
}
