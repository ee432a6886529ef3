package com.Renrivo.labs.blescanner.enums;

/**
 * What went wrong, handed to BleConnectionCallback.onBleError together with a BleErrorType.
 */
public enum BleErrorInfo {
    BIND_SERVICE_FAILED,
    CONNECTION_TIMEOUT,
    EXCEPTION,
    GATT_ERROR,
    NO_BLE_DEVICE,
    NO_BLE_GATT,
    NO_CHARACTERISTIC
}
