package com.Renrivo.labs.blescanner.enums;

/**
 * Result of a send, handed to BleWriteDataCallback.onSendResult.
 */
public enum BleSendResultType {
    OK,
    EXCEPTION,
    TIMEOUT,
    NO_DATA,
    DATA_TOO_BIG,
    SEND_ERROR,
    NO_BLE_DEVICE,
    NO_BLE_GATT,
    GATT_SERVICE_NOT_FOUND,
    CHARACTERISTIC_NOT_FOUND,
    COMMAND_QUEUE_TOO_BIG,
    EXECUTION_NEEDS_TOO_LONG,
    BIND_SERVICE_ERROR
}
