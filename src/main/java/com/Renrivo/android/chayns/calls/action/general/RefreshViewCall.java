package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Reloads the view (force: bypassing the cache).
 */
public class RefreshViewCall extends BaseChaynsCall {

    private int type;
    private boolean force;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().refreshView(type, force);
    }
}
