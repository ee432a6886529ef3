package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows a dialog with an input field; the callback gets the button and the text entered.
 */
public class ShowInputDialogCall extends BaseChaynsCall {

    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showInputDialog(dialog, answer(_requestHandler, callback));
    }

    public static class DialogInputResponse {
        private int buttonType;
        private String text;

        public DialogInputResponse(int _buttonType, String _text) {
            buttonType = _buttonType;
            text = _text;
        }
    }
}
