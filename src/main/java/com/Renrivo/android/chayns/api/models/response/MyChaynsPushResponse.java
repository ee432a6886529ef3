package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

import java.util.ArrayList;

public class MyChaynsPushResponse extends BaseResponse<ArrayList<MyChaynsPushContents>> {
}
