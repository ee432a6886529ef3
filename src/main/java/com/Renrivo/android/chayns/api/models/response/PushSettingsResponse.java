package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.chayns.api.models.PushSetting;

import java.util.ArrayList;

public class PushSettingsResponse extends BaseResponse<ArrayList<PushSetting>> {
}
