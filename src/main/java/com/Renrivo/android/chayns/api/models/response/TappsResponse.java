package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.ArrayList;

public class TappsResponse extends BaseResponse<ArrayList<Tapp>> {
}
