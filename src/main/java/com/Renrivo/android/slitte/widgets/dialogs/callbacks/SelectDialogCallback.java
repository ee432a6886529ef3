package com.Renrivo.android.slitte.widgets.dialogs.callbacks;

import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

/**
 * What a select dialog answers: the button that closed it (ShowDialogCall.ButtonTypes value: 1
 * positive, 0 negative, -1 cancelled) and the entries selected then (empty when none).
 */
public class SelectDialogCallback {

    private final int m_buttonType;
    private final ArrayList<ChaynsSelectDialogListItem> m_selection;

    public SelectDialogCallback(int _buttonType, ArrayList<ChaynsSelectDialogListItem> _selection) {
        m_buttonType = _buttonType;
        m_selection = _selection;
    }

    public int getButtonType() {
        return m_buttonType;
    }

    public ArrayList<ChaynsSelectDialogListItem> getSelection() {
        return m_selection;
    }
}
