package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowFBFriendsSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInputDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSelectDialogCall;
import com.Renrivo.android.chayns.calls.action.general.ShowSnackbarCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.SelectDialogListItem;

import java.util.ArrayList;

/**
 * The Dialog area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface DialogFactory {
    void showTimeDialog(long selectedTime, long min, long max, boolean dateNeeded, String title, String message, Callback<Long> callback, int minuteInterval);
    void showDateDialog(long selectedTime, long min, long max, String title, String message, Callback<Long> callback, int minuteInterval);
    void showDialog(ShowDialogCall.Dialog dialog, Callback<ShowDialogCall.ButtonTypes> callback);
    void showFBFriendsDialog(ShowDialogCall.Dialog dialog, ArrayList<String> preSelection, Callback<ShowFBFriendsSelectDialogCall.ShowFBFriendsSelectDialogCallResponse> callback);
    void showInputDialog(ShowDialogCall.Dialog dialog, Callback<ShowInputDialogCall.DialogInputResponse> callback);
    void showSelectDialog(ShowDialogCall.Dialog dialog, ArrayList<SelectDialogListItem> items, Callback<ShowSelectDialogCall.ShowSelectDialogCallResponse> callback);
    void showSnackbar(String text, int textColor, String icon, int iconColor, String button, int buttonColor, int backgroundColor, boolean permanent, int duration, Callback<ShowSnackbarCall.Response> callback);
    void closeDialog();
}
