package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Closes the dialog the page opened.
 */
public class CloseDialogCall extends BaseChaynsCall {

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().closeDialog();
    }
}
