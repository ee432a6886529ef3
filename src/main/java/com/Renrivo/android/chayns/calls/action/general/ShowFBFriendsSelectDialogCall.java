package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

/**
 * Shows a dialog to choose Facebook friends (preSelection: ids chosen at first); the callback gets the
 * button and the friends chosen.
 */
public class ShowFBFriendsSelectDialogCall extends BaseChaynsCall {

    @JSONRequired
    private ShowDialogCall.Dialog dialog;
    private ArrayList<String> preSelection;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showFBFriendsDialog(dialog, preSelection, answer(_requestHandler, callback));
    }

    public static class ShowFBFriendsSelectDialogCallResponse {
        private int buttonType;
        private ArrayList<SelectDialogListItem> selection;

        public ShowFBFriendsSelectDialogCallResponse(int _buttonType, ArrayList<SelectDialogListItem> _selection) {
            buttonType = _buttonType;
            selection = _selection;
        }
    }
}
