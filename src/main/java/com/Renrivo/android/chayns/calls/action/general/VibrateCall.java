package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONOptionalRequired;

/**
 * Vibrates in a pattern (off and on times in ms) or, without one, once for duration ms.
 */
public class VibrateCall extends BaseChaynsCall {

    @JSONOptionalRequired
    private long[] pattern;
    @JSONOptionalRequired
    private Integer duration;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().vibrate(pattern != null ? pattern : new long[]{0, duration != null ? duration : 0});
    }
}
