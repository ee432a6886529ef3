package com.Renrivo.android.chayns.api.models.request;

/**
 * Body of the save-device-token call: the push token of this device.
 */
public class DeviceTokenRequest {

    private final String deviceToken;

    public DeviceTokenRequest(String _deviceToken) {
        deviceToken = _deviceToken;
    }
}
