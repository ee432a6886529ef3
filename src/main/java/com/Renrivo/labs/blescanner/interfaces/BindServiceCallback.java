package com.Renrivo.labs.blescanner.interfaces;

import android.content.ComponentName;

import com.Renrivo.labs.blescanner.BleService;

/**
 * Result of binding the BleService: the bound instance, or the error.
 */
public interface BindServiceCallback {
    void onBindFinished(BleService bleService, boolean alreadyBind);

    void onError(ComponentName name, Exception exception);
}
