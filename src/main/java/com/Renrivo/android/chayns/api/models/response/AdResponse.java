package com.Renrivo.android.chayns.api.models.response;

import com.google.gson.JsonElement;

public class AdResponse extends BaseResponse<JsonElement> {
}
