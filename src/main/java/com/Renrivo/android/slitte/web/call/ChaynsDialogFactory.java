/*
 * Adapts dialog, picker and snackbar requests from the chayns call layer to the app's own dialog
 * managers, and converts each user result back into the response type that the caller's Callback
 * expects. The show, friends, input and select methods each call closeDialog first and store the
 * returned Dialog in a field. They clear that field in their own result callback, so a new request
 * replaces whichever of these is still on screen. The select dialog is built later on the UI
 * thread, and a counter that closeDialog increments tells it whether it was closed before being
 * built. Time pickers, date pickers and snackbars are never stored, so closeDialog does not touch
 * them.
 */
package com.Renrivo.android.slitte.web.call;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;
import com.Renrivo.android.chayns.calls.factories.DialogFactory;
import com.Renrivo.android.slitte.dialog.SlitteDatePicker;
import com.Renrivo.android.slitte.dialog.SlitteTimePicker;
import com.Renrivo.android.slitte.manager.ChaynsDialogManager;
import com.Renrivo.android.slitte.manager.SnackbarManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;

import java.util.ArrayList;

public class ChaynsDialogFactory implements DialogFactory {

    /**
     * Supplies the Activity that hosts every dialog, plus the Facebook callback manager for the
     * friends dialog and the snackbar container.
     */
    private IChaynsWebView webView;
    /**
     * One reference per tracked dialog kind; each is set when its dialog is shown, nulled in that
     * dialog's result callback, and cancelled and nulled by closeDialog while it is still showing.
     */
    private Dialog show, input, select, friends;
    /**
     * Counts closeDialog calls, so a select dialog still waiting on the UI thread can tell that
     * it was closed before it was built.
     */
    private volatile int selectRequest;

    public ChaynsDialogFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    /**
     * Wraps the caller's Callback in an IValueCallback, so the picker's chosen time reaches the
     * caller unchanged as a Long; the picker instance is not kept.
     */
    @Override
    public void showTimeDialog(long selectedTime, long min, long max, boolean dateNeeded, String title, String text, final Callback<Long> callback, int type) {
        new SlitteTimePicker(webView.getActivity(), selectedTime, new IValueCallback<Long>() {
            @Override
            public void callback(Long value) {
                callback.callback(value);
            }
        }, dateNeeded, min, max, title, text, type);
    }

    /**
     * Uses the same pass-through wrapping as showTimeDialog, but SlitteDatePicker takes no
     * dateNeeded flag.
     */
    @Override
    public void showDateDialog(long selectedTime, long min, long max, String title, String text, final Callback<Long> callback, int type) {
        new SlitteDatePicker(webView.getActivity(), selectedTime, new IValueCallback<Long>() {
            @Override
            public void callback(Long value) {
                callback.callback(value);
            }
        }, min, max, title, text);
    }

    @Override
    public void showDialog(ShowDialogCall.Dialog dialog, final Callback<ShowDialogCall.ButtonTypes> callback) {
        // Cancels any tracked dialog still showing before the new one is built, so two of these
        // dialogs are not stacked on screen.
        closeDialog();
        // For each button with no configuration, Integer.MIN_VALUE is passed as both its text
        // colour and background colour; getButton is called twice per colour, once for the null
        // check and once for the value.
        show = ChaynsDialogManager.showDialog(
                webView.getActivity(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.isCancelable(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<Integer>() {
                    @Override
                    public void callback(Integer value) {
                        // Starts as CANCEL, so any id other than the three known constants is
                        // reported as a cancel; the switch unboxes value, so the manager must not
                        // answer with null here.
                        ShowDialogCall.ButtonTypes result = ShowDialogCall.ButtonTypes.CANCEL;
                        switch (value) {
                            case ChaynsDialogManager.CHAYNS_DIALOG_CANCEL_ID:
                                result = ShowDialogCall.ButtonTypes.CANCEL;
                                break;
                            case ChaynsDialogManager.CHAYNS_DIALOG_NEGATIVE_BUTTON_ID:
                                result = ShowDialogCall.ButtonTypes.NEGATIVE;
                                break;
                            case ChaynsDialogManager.CHAYNS_DIALOG_POSITIVE_BUTTON_ID:
                                result = ShowDialogCall.ButtonTypes.POSITIVE;
                                break;
                        }
                        callback.callback(result);
                        // Clearing the reference after answering keeps a later closeDialog from
                        // cancelling a dialog that has already finished.
                        show = null;
                    }
                });
    }

    @Override
    public void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> ids, final Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback) {
        closeDialog();
        // Uses the same Integer.MIN_VALUE colour fallback as showDialog, and also passes the
        // multiselect flag, the preselected ids and the display-me flag.
        friends = ChaynsDialogManager.showFBFriendsDialog(
                webView.getActivity(),
                webView.getFacebookCallbackManager(),
                dialog.getTitle(),
                dialog.getMessage(),
                dialog.isCancelable(),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE,
                dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE,
                dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE),
                dialog.isMultiselect(),
                ids,
                dialog.isDisplayMe(),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE),
                new IValueCallback<SelectDialogCallback>() {
                    @Override
                    public void callback(SelectDialogCallback value) {
                        // items stays null when the selection is missing or empty, so the caller
                        // then gets null rather than an empty list; null entries are skipped, e.g.
                        // a selection of [a, null, b] yields two items.
                        ArrayList<SelectDialogListItem> items = null;
                        if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                            items = new ArrayList<SelectDialogListItem>();
                            for (ChaynsSelectDialogListItem item : value.getSelection()) {
                                if (item != null) {
                                    items.add(new MySelectListItem(item));
                                }
                            }
                        }
                        // A null result is reported with button type 0; otherwise the dialog's own
                        // button type is passed through unmapped, unlike the select dialog, which
                        // reduces it to POSITIVE or CANCEL.
                        callback.callback(new ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse(value != null ? value.getButtonType() : 0, items));
                        friends = null;
                    }
                }
        );
    }

    @Override
    public void showInputDialog(ShowDialogCall.Dialog dialog, final Callback<ShowInputDialogCall.DialogInputResponse> callback) {
        closeDialog();

        // The input dialog's settings are gathered on an Options object instead of positional
        // arguments; the callback is registered first but can only run after showInputDialog at
        // the end.
        ChaynsDialogManager.Options options = new ChaynsDialogManager.Options();
        options.setCallback(new IValueCallback<ChaynsDialogManager.DialogResponse>() {
            @Override
            public void callback(ChaynsDialogManager.DialogResponse value) {
                // A null response is forwarded to the caller as null instead of being wrapped in
                // MyDialogInputResponse.
                if (value != null) {
                    callback.callback(new MyDialogInputResponse(value));
                } else {
                    callback.callback(null);
                }
                input = null;
            }
        });

        options.setTitle(dialog.getTitle());
        options.setText(dialog.getText());
        options.setCancelable(dialog.isCancelable());
        options.setMessage(dialog.getMessage());

        options.setHintText(dialog.getPlaceholderText());

        options.setNegativeIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.NEGATIVE));
        options.setPositiveIcon(dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE));
        options.setPositiveCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE));
        options.setNegativeCollapseTime(dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.NEGATIVE));

        options.setPositiveButtonTextColor(dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE);
        options.setPositiveButtonBackgroundColor(dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE);
        options.setNegativeButtonTextColor(dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getTextColor() : Integer.MIN_VALUE);
        options.setNegativeButtonBackgroundColor(dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.NEGATIVE).getBackgroundColor() : Integer.MIN_VALUE);

        // A colour string that Color.parseColor cannot read, such as an unknown colour name, only
        // prints a stack trace, and the hint colour is left unset.
        if (dialog.getPlaceholderColor() != null) {
            try {
                options.setHintTextColor(Color.parseColor(dialog.getPlaceholderColor()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Same handling as the hint colour: an unreadable colour string is logged and the input
        // text colour stays unset.
        if (dialog.getTextColor() != null) {
            try {
                options.setInputTextColor(Color.parseColor(dialog.getTextColor()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Only PASSWORD and NUMBER are passed on; any other input type leaves the option at
        // whatever Options holds by default.
        if (dialog.getInputType() == ShowDialogCall.InputType.PASSWORD) {
            options.setInputType(dialog.getInputType());
        } else if (dialog.getInputType() == ShowDialogCall.InputType.NUMBER) {
            options.setInputType(dialog.getInputType());
        }

        options.setNegativeButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.NEGATIVE));
        options.setPositiveButtonText(dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE));
        // The dialog is stored only after every option is set, so closeDialog can cancel it until
        // its callback clears the field.
        input = ChaynsDialogManager.showInputDialog(webView.getActivity(), options);
    }

    @Override
    public void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, final Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback) {
        closeDialog();
        // Converts the call-layer items to the widget item type before the UI-thread hop; a null
        // or empty items list gives an empty list, never null.
        final ArrayList<ChaynsSelectDialogListItem> mItems = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (SelectDialogListItem item : items) {
                ChaynsSelectDialogListItem mItem = new ChaynsSelectDialogListItem(
                        item.getIconURL(),
                        item.getIconColor(),
                        item.getKey(),
                        item.getValue(),
                        item.isSelected()
                );
                mItems.add(mItem);
            }
        }
        // Building the select dialog is posted to the UI thread, so the select field is assigned
        // later than the other fields. A closeDialog that runs before the runnable executes keeps
        // this dialog from being built, and it is answered as cancelled.
        final int request = selectRequest;
        webView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: the counter is read as 4 when the request is made; if closeDialog runs
                // once before this runnable executes, selectRequest is 5, so the caller gets
                // CANCEL with no items and nothing is shown.
                if (request != selectRequest) {
                    callback.callback(new ShowSelectDialogCall.ShowSelectDialogCallResponse(ShowDialogCall.ButtonTypes.CANCEL.getValue(), null));
                    return;
                }
                // Unlike showDialog, the second button is configured from the CANCEL button's
                // text, colours, icon and close time, not from NEGATIVE.
                select = ChaynsDialogManager.showSelectDialog(
                        webView.getActivity(),
                        dialog.getTitle(),
                        dialog.getMessage(),
                        dialog.isCancelable(),
                        dialog.getButtonText(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getTextColor() : Integer.MIN_VALUE,
                        dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.POSITIVE).getBackgroundColor() : Integer.MIN_VALUE,
                        dialog.getButtonIcon(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButtonText(ShowDialogCall.ButtonTypes.CANCEL),
                        dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL).getTextColor() : Integer.MIN_VALUE,
                        dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL) != null ? dialog.getButton(ShowDialogCall.ButtonTypes.CANCEL).getBackgroundColor() : Integer.MIN_VALUE,
                        dialog.getButtonIcon(ShowDialogCall.ButtonTypes.CANCEL),
                        dialog.isMultiselect(),
                        dialog.isQuickfind(),
                        mItems,
                        dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.POSITIVE),
                        dialog.getButtonCloseTime(ShowDialogCall.ButtonTypes.CANCEL),
                        new IValueCallback<SelectDialogCallback>() {
                            @Override
                            public void callback(SelectDialogCallback value) {
                                // Builds the selection the same way as the friends dialog: null
                                // when nothing is selected, with null entries skipped.
                                ArrayList<SelectDialogListItem> items = null;
                                if (value != null && value.getSelection() != null && value.getSelection().size() > 0) {
                                    items = new ArrayList<SelectDialogListItem>();
                                    for (ChaynsSelectDialogListItem item : value.getSelection()) {
                                        if (item != null) {
                                            items.add(new MySelectListItem(item));
                                        }
                                    }
                                }
                                // Every result other than POSITIVE, including a null result, is
                                // reduced to CANCEL before it reaches the caller.
                                int buttonType = ShowDialogCall.ButtonTypes.CANCEL.getValue();
                                if (value != null && value.getButtonType() == ShowDialogCall.ButtonTypes.POSITIVE.getValue()) {
                                    buttonType = ShowDialogCall.ButtonTypes.POSITIVE.getValue();
                                }
                                callback.callback(new ShowSelectDialogCall.ShowSelectDialogCallResponse(buttonType, items));
                                // Cleared after answering, as with the other dialog fields, so
                                // closeDialog will not cancel a finished select dialog.
                                select = null;
                            }
                        }
                );
            }
        });
    }

    @Override
    public void showSnackbar(String text, int textColor, String icon, int iconColor, String actionText, int actionTextColor, int backgroundColor, boolean permanent, int duration, final Callback<ShowSnackbarCall.Response> callback) {
        // With no activity result or no snackbar container, nothing is shown and the callback is
        // never called.
        if (webView.getActivityResult() != null && webView.getActivityResult().getSnackbarContainer() != null) {
            SnackbarManager.Options options = new SnackbarManager.Options();
            // The setters are chained, so each one must return the same Options object for every
            // value to be kept.
            options.setMessage(text).setMessageColor(textColor).setIcon(icon).setIconColor(iconColor).setAction(actionText).setActionColor(actionTextColor).setBackgroundColor(backgroundColor).setPermanent(permanent).setDuration(duration);
            // The click listener and the ICallback answer with opposite flag pairs, (false, true)
            // and (true, false), so the caller can tell which of the two fired.
            SnackbarManager.getINSTANCE().showSnackbar(webView.getActivityResult().getSnackbarContainer(), options, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.callback(new ShowSnackbarCall.Response(false, true));
                }
            }, new ICallback() {
                @Override
                public void callback() {
                    callback.callback(new ShowSnackbarCall.Response(true, false));

                }
            });
        }
    }

    @Override
    public void closeDialog() {
        // Only dialogs that are still showing are cancelled and cleared; a reference to a dialog
        // that is no longer showing is left in place. A select dialog not yet built is dropped.
        selectRequest++;
        if (show != null && show.isShowing()) {
            show.cancel();
            show = null;
        }
        if (input != null && input.isShowing()) {
            input.cancel();
            input = null;
        }
        if (select != null && select.isShowing()) {
            select.cancel();
            select = null;
        }
        if (friends != null && friends.isShowing()) {
            friends.cancel();
            friends = null;
        }
    }

    /**
     * Copies a widget item back into the call-layer item type, carrying the Facebook JSON and
     * plain JSON objects along with the five constructor fields.
     */
    private class MySelectListItem extends SelectDialogListItem {
        public MySelectListItem(ChaynsSelectDialogListItem item) {
            super(item.getIconURL(), item.getIconColor(), item.getKey(), item.getValue(), item.isSelected());
            setFBJSONObject(item.getFBJSONObject());
            setJSONObject(item.getJSONObject());
        }
    }

    /**
     * Builds the call-layer input response from the manager's button type and entered text; it is
     * only constructed for non-null responses.
     */
    private class MyDialogInputResponse extends ShowInputDialogCall.DialogInputResponse {
        public MyDialogInputResponse(ChaynsDialogManager.DialogResponse response) {
            super(response.getButtonType(), response.getText());
        }
    }

}
