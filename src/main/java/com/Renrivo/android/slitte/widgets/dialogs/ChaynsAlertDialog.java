package com.Renrivo.android.slitte.widgets.dialogs;

import android.content.Context;

/**
 * The ChaynsDialog under the name its input-dialog callers use: the same dialog with title, message,
 * an optional view (the input field) and two buttons.
 */
public class ChaynsAlertDialog extends ChaynsDialog {

    public ChaynsAlertDialog(Context context) {
        super(context);
    }
}
