package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.chayns.api.models.DeviceSettings;

public class DeviceSettingsResponse extends BaseResponse<DeviceSettings> {
}
