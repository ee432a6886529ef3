package com.Renrivo.labs.blescanner.enums;

/**
 * The step of a BLE connection that failed, handed to BleConnectionCallback.onBleError.
 */
public enum BleErrorType {
    BLE_CONNECT_ERROR,
    BLE_DISCONNECT_ERROR,
    DISCOVER_SERVICES_ERROR,
    GATT_CLOSE_ERROR,
    GATT_CONNECT_ERROR,
    GATT_DISCONNECT_ERROR,
    READ_DATA_ERROR
}
