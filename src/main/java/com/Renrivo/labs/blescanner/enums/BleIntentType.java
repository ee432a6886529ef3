package com.Renrivo.labs.blescanner.enums;

/**
 * The library's state changes, sent as broadcasts: the action is getIntentName(), e.g.
 * "com.Renrivo.labs.blescanner.BLE_DEVICE_FOUND"; a found device travels in the extras.
 */
public enum BleIntentType {
    SCAN_STARTED,
    SCAN_PERIOD,
    SCAN_STOPPED,
    SCAN_ERROR,
    DEVICE_FOUND,
    SERVICE_CREATED,
    SERVICE_STARTED,
    SERVICE_ALREADY_STARTED,
    SERVICE_STARTED_FAILED,
    SERVICE_STOPPED,
    SERVICE_STOPPED_FAILED,
    SERVICE_BOUNDED,
    SERVICE_ALREADY_BOUNDED,
    SERVICE_BOUNDED_ERROR,
    BLUETOOTH_TURNED_ON,
    BLUETOOTH_TURNED_OFF,
    REGISTER_RECEIVER_ERROR,
    UNREGISTER_RECEIVER_ERROR;

    private static final String PREFIX = "com.Renrivo.labs.blescanner.BLE_";

    public String getIntentName() {
        return PREFIX + name();
    }
}
