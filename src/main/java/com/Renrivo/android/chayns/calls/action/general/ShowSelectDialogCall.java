package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

/**
 * Shows a dialog to choose from list; the callback gets the button and the entries chosen.
 */
public class ShowSelectDialogCall extends BaseChaynsCall {

    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    private ArrayList<SelectDialogListItem> list;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showSelectDialog(dialog, list, answer(_requestHandler, callback));
    }

    public static class ShowSelectDialogCallResponse {
        private int buttonType;
        private ArrayList<SelectDialogListItem> selection;

        public ShowSelectDialogCallResponse(int _buttonType, ArrayList<SelectDialogListItem> _selection) {
            buttonType = _buttonType;
            selection = _selection;
        }
    }
}
