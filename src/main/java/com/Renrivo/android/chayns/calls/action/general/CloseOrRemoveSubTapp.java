package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Closes the view of the sub-tapp or (remove) takes the sub-tapp tappID away.
 */
public class CloseOrRemoveSubTapp extends BaseChaynsCall {

    private Integer tappID;
    private boolean remove;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (remove && tappID != null) {
            _requestHandler.getCallInterface().removeSubTapp(tappID);
        } else {
            _requestHandler.getCallInterface().closeCurrentView();
        }
    }
}
