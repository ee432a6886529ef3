package com.Renrivo.labs.blescanner.enums;

/**
 * State of the BleService as reported by BleServiceInterface.getServiceState.
 */
public enum ServiceState {
    CREATED,
    STARTED,
    STOPPED
}
