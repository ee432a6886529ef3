package com.Renrivo.labs.blescanner.interfaces;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One characteristic write has been confirmed by the GATT stack.
 */
public interface CharacteristicWriteCallback {
    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
