package com.Renrivo.labs.blescanner.interfaces;

/**
 * The adapter is on again after the library switched it off and on.
 */
public interface BleReEnableAdapterCallback {
    void onReEnabled();
}
