package com.Renrivo.android.chayns.api.models;

/**
 * This device's settings from the site API (data of DeviceSettingsResponse).
 */
public class DeviceSettings {

    private Logging logging;

    public Logging getLogging() {
        return logging;
    }
}
