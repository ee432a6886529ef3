package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.chayns.api.models.Suffix;

import java.util.ArrayList;

public class TappSuffixesResponse extends BaseResponse<ArrayList<Suffix>> {
}
