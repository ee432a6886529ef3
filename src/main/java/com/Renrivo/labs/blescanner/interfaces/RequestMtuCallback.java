package com.Renrivo.labs.blescanner.interfaces;

import android.bluetooth.BluetoothGatt;

/**
 * The MTU asked for has been negotiated.
 */
public interface RequestMtuCallback {
    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
}
