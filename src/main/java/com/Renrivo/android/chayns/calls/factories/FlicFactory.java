package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.ListFlicCall;
import com.Renrivo.android.chayns.calls.action.general.PairFlicCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Flic area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface FlicFactory {
    void pairFlicButton(Integer id, String address, Integer type, Integer shortcutVisibility, Callback<PairFlicCall.PairResult> callback);
    void unpairFlicButton(Integer id, String address, Integer shortcutVisibility, Callback<PairFlicCall.UnpairResult> callback);
    void listFlicButton(Callback<ListFlicCall.ListFlicResult> callback);
}
