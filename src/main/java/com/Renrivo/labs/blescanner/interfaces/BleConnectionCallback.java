package com.Renrivo.labs.blescanner.interfaces;

import android.bluetooth.BluetoothGattCharacteristic;

import com.Renrivo.labs.blescanner.BleDevice;
import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;

/**
 * Connection state of a GATT server, the data it notifies, and connection errors.
 */
public interface BleConnectionCallback {
    void onConnecting(BleDevice bleDevice);

    void onConnected(BleDevice bleDevice);

    void onDisconnecting(BleDevice bleDevice);

    void onDisconnected(BleDevice bleDevice);

    void onReadData(BleDevice bleDevice, BluetoothGattCharacteristic readCharacteristic, String readData);

    void onBleError(BleErrorType bleErrorType, BleErrorInfo errorCode, Exception exception);
}
