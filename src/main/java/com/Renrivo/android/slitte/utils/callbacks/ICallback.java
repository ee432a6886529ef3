package com.Renrivo.android.slitte.utils.callbacks;

public interface ICallback {
    void callback();
}
