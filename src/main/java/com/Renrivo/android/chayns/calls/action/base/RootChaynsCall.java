package com.Renrivo.android.chayns.calls.action.base;

/**
 * A whole call string: the action code and the call of type T read from "value".
 */
public class RootChaynsCall<T extends BaseChaynsCall> extends ActionBaseCall {

    private T value;

    public T getValue() {
        return value;
    }
}
