package com.Renrivo.labs.blescanner.interfaces;

import com.Renrivo.labs.blescanner.BleDevice;
import com.Renrivo.labs.blescanner.enums.BleIntentType;

/**
 * Receives every state change of the library; foundDevice is set for DEVICE_FOUND, else null.
 */
public interface BleCallback {
    void onUpdate(BleIntentType bleIntentType, BleDevice foundDevice);
}
