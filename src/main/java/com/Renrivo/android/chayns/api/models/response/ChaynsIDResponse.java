package com.Renrivo.android.chayns.api.models.response;

import com.google.gson.JsonElement;

public class ChaynsIDResponse extends BaseResponse<JsonElement> {
}
