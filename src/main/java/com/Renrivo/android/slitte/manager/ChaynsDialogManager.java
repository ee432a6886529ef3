/*
 * Builds, themes and shows the app's dialogs: a two-button message, a selectable list, a list
 * filled from an asynchronous Facebook friend load, and a single text input. Each show method
 * creates the dialog widget and hands it the shared ColorManager instance. It applies only the
 * colors and icons the caller supplied, wires button and cancel listeners that forward a result to
 * the optional callback, then shows the dialog and returns it. The overloads that take resource
 * ids resolve their strings through the application context and delegate to the full overloads
 * with defaults. Options carries the input dialog's settings and DialogResponse carries its
 * result.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsAlertDialog;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsSelectDialog;
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback;
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem;
import com.facebook.CallbackManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaynsDialogManager {
    /**
     * Result codes passed to the showDialog callback: -1 when the dialog is cancelled, 1 for the
     * positive button and 0 for the negative button.
     */
    public static final int CHAYNS_DIALOG_CANCEL_ID = -1;
    public static final int CHAYNS_DIALOG_POSITIVE_BUTTON_ID = 1;
    public static final int CHAYNS_DIALOG_NEGATIVE_BUTTON_ID = 0;

    /**
     * Title and message ids are resolved through the application context, not the activity. The
     * call delegates with cancelable true, close times 0 and Integer.MIN_VALUE for all four
     * colors, so none of the color setters run.
     */
    public static Dialog showDialog(Activity _activity, int _title, int _message, String _btnpositiveText, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText,ShowDialogCall.Dialog.Button.Icon _negativeIcon,final IValueCallback<Integer> _callback)
    {
        return showDialog(_activity,SlitteApp.getAppContext().getString(_title),SlitteApp.getAppContext().getString(_message),true,_btnpositiveText,Integer.MIN_VALUE,Integer.MIN_VALUE,_positiveIcon,_btnnegativeText,Integer.MIN_VALUE,Integer.MIN_VALUE,_negativeIcon,0,0,_callback);
    }

    /**
     * Integer.MIN_VALUE in any color argument means "keep the dialog's default". A null icon
     * leaves that button without an icon. A null callback makes every click and cancel a no-op for
     * the caller.
     */
    public static Dialog showDialog(Activity _activity, String _title, String _message,boolean cancelable, String _btnpositiveText,int _btnpositiveTextColor,int _btnpositiveBackgroundColor, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText,int _btnnegativeTextColor,int _btnnegativeBackgroundColor,ShowDialogCall.Dialog.Button.Icon _negativeIcon,int positiveCloseTime,int negativeCloseTime, final IValueCallback<Integer> _callback)
    {
        ChaynsDialog dialog = new ChaynsDialog(_activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(_title);
        dialog.setMessage(_message);
        dialog.setCancelable(cancelable);
        dialog.setPositiveCloseTime(positiveCloseTime);
        dialog.setNegativeCloseTime(negativeCloseTime);
        if (_positiveIcon != null){
            dialog.setPositiveIcon(_positiveIcon.getName());
            dialog.setPositiveIconColor(_positiveIcon.getColor());
        }

        if (_negativeIcon != null){
            dialog.setNegativeIcon(_negativeIcon.getName());
            dialog.setNegativeIconColor(_negativeIcon.getColor());
        }

        // Any ARGB value is applied because it is greater than the sentinel. For example, opaque
        // black 0xFF000000 is -16777216, which is greater than -2147483648, so it is set; only
        // Integer.MIN_VALUE itself is skipped.
        if (_btnpositiveTextColor > Integer.MIN_VALUE){
            dialog.setPositiveTextColor(_btnpositiveTextColor);
        }
        if (_btnpositiveBackgroundColor > Integer.MIN_VALUE){
            dialog.setPositiveBackgroundColor(_btnpositiveBackgroundColor);
        }

        if (_btnnegativeTextColor > Integer.MIN_VALUE){
            dialog.setNegativeTextColor(_btnnegativeTextColor);
        }
        if (_btnnegativeBackgroundColor > Integer.MIN_VALUE){
            dialog.setNegativeBackgroundColor(_btnnegativeBackgroundColor);
        }

        dialog.setPositiveButton(_btnpositiveText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_callback != null){
                    _callback.callback(CHAYNS_DIALOG_POSITIVE_BUTTON_ID);
                }
            }
        });
        dialog.setNegativeButton(_btnnegativeText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_callback != null){
                    _callback.callback(CHAYNS_DIALOG_NEGATIVE_BUTTON_ID);
                }
            }
        });
        // Cancelling, as opposed to pressing either button, reports CHAYNS_DIALOG_CANCEL_ID (-1).
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (_callback != null){
                    _callback.callback(CHAYNS_DIALOG_CANCEL_ID);
                }
            }
        });
        // The dialog is already visible when returned, so the caller can keep the reference to
        // dismiss it later.
        dialog.show();
        return dialog;
    }

    /**
     * Uses the same defaults as the plain overload: cancelable, no custom colors
     * (Integer.MIN_VALUE) and close times 0.
     */
    public static Dialog showSelectDialog(Activity _activity, int _title, int _message, String _btnpositiveText, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText,ShowDialogCall.Dialog.Button.Icon _negativeIcon,boolean _multiSelect,boolean _quickfinder, ArrayList<ChaynsSelectDialogListItem> _items, final IValueCallback<SelectDialogCallback> _callback)
    {
        return showSelectDialog(_activity,SlitteApp.getAppContext().getString(_title),SlitteApp.getAppContext().getString(_message),true,_btnpositiveText,Integer.MIN_VALUE,Integer.MIN_VALUE,_positiveIcon,_btnnegativeText,Integer.MIN_VALUE,Integer.MIN_VALUE,_negativeIcon, _multiSelect, _quickfinder,_items,0,0,_callback);
    }

    /**
     * No click listeners are attached here. The selection result arrives only through the
     * SelectDialogCallback passed to setCallback, and a color argument of Integer.MIN_VALUE leaves
     * that color at the dialog's default.
     */
    public static Dialog showSelectDialog(Activity _activity, String _title, String _message, boolean cancelable, String _btnpositiveText,int _btnpositiveTextColor,int _btnpositiveBackgroundColor, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText,int _btnnegativeTextColor,int _btnnegativeBackgroundColor, ShowDialogCall.Dialog.Button.Icon _negativeIcon, boolean _multiSelect, boolean _quickfinder, ArrayList<ChaynsSelectDialogListItem> _items,int positiveCloseTime,int negativeCloseTime, final IValueCallback<SelectDialogCallback> _callback)
    {
        ChaynsSelectDialog dialog = new ChaynsSelectDialog(_activity);
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(_title);
        dialog.setMessage(_message);
        dialog.setCancelable(cancelable);
        // Multi-select is set before the items are handed over at setListItems.
        dialog.setMultiSelect(_multiSelect);
        dialog.setPositiveButton(_btnpositiveText);
        dialog.setPositiveCloseTime(positiveCloseTime);
        dialog.setNegativeCloseTime(negativeCloseTime);
        if (_btnpositiveTextColor > Integer.MIN_VALUE){
            dialog.setPositiveTextColor(_btnpositiveTextColor);
        }
        if (_btnpositiveBackgroundColor > Integer.MIN_VALUE){
            dialog.setPositiveBackgroundColor(_btnpositiveBackgroundColor);
        }

        if (_btnnegativeTextColor > Integer.MIN_VALUE){
            dialog.setNegativeTextColor(_btnnegativeTextColor);
        }
        if (_btnnegativeBackgroundColor > Integer.MIN_VALUE){
            dialog.setNegativeBackgroundColor(_btnnegativeBackgroundColor);
        }
        if (_positiveIcon != null){
            dialog.setPositiveIcon(_positiveIcon.getName());
            dialog.setPositiveIconColor(_positiveIcon.getColor());
        }

        if (_negativeIcon != null){
            dialog.setNegativeIcon(_negativeIcon.getName());
            dialog.setNegativeIconColor(_negativeIcon.getColor());
        }

        // A null negative text falls back to the localized "cancel" string. showFBFriendsDialog
        // passes its negative text through unchanged instead.
        dialog.setNegativeButton(_btnnegativeText == null ? SlitteApp.getAppContext().getString(R.string.cancel) : _btnnegativeText );
        // Adapts the widget package's callback interface to the caller's IValueCallback; with a
        // null caller callback the result is dropped.
        dialog.setCallback(new com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback<SelectDialogCallback>() {
            @Override
            public void callback(SelectDialogCallback _value) {
                if (_callback != null) {
                    _callback.callback(_value);
                }
            }
        });
        dialog.setListItems(_items);
        // The placeholder string is always supplied, but the quick finder is enabled only when
        // _quickfinder is true.
        dialog.setQuickfinder(_quickfinder, SlitteApp.getAppContext().getResources().getString(R.string.STR_Quickfinder_Placeholder));
        dialog.show();
        return dialog;
    }

    /**
     * The dialog is shown at once with a wait cursor and no items, then friends are loaded
     * asynchronously through LoginManager. Each friend becomes a list item, preselected when its
     * id appears in _items. The returned dialog is showing before any friend has been added, and
     * _withMe is passed straight to the loader.
     */
    public static Dialog showFBFriendsDialog(final Activity _activity,CallbackManager _callbackManager, String _title, String _message, boolean cancelable, String _btnpositiveText, int _btnpositiveTextColor, int _btnpositiveBackgroundColor, ShowDialogCall.Dialog.Button.Icon _positiveIcon, String _btnnegativeText, int _btnnegativeTextColor, int _btnnegativeBackgroundColor, ShowDialogCall.Dialog.Button.Icon _negativeIcon, boolean _multiSelect, final ArrayList<String> _items,boolean _withMe,int positiveCloseTime,int negativeCloseTime, final IValueCallback<SelectDialogCallback> _callback) {
        final ChaynsSelectDialog dialog = new ChaynsSelectDialog(_activity);
        final JSONArray itemsToAdd = new JSONArray();
        dialog.setColorManager(ColorManager.getINSTANCE());
        dialog.setTitle(_title);
        dialog.setMessage(_message);
        dialog.setCancelable(cancelable);
        dialog.setMultiSelect(false);
        dialog.setPositiveButton(_btnpositiveText);
        dialog.setPositiveCloseTime(positiveCloseTime);
        dialog.setNegativeCloseTime(negativeCloseTime);
        if (_positiveIcon != null){
            dialog.setPositiveIcon(_positiveIcon.getName());
            dialog.setPositiveIconColor(_positiveIcon.getColor());
        }

        if (_negativeIcon != null){
            dialog.setNegativeIcon(_negativeIcon.getName());
            dialog.setNegativeIconColor(_negativeIcon.getColor());
        }
        if (_btnpositiveTextColor > Integer.MIN_VALUE){
            dialog.setPositiveTextColor(_btnpositiveTextColor);
        }
        if (_btnpositiveBackgroundColor > Integer.MIN_VALUE){
            dialog.setPositiveBackgroundColor(_btnpositiveBackgroundColor);
        }

        if (_btnnegativeTextColor > Integer.MIN_VALUE){
            dialog.setNegativeTextColor(_btnnegativeTextColor);
        }
        if (_btnnegativeBackgroundColor > Integer.MIN_VALUE){
            dialog.setNegativeBackgroundColor(_btnnegativeBackgroundColor);
        }

        // Unlike showSelectDialog, a null negative text is not replaced with the "cancel" string
        // here.
        dialog.setNegativeButton(_btnnegativeText );
        dialog.setCallback(new com.Renrivo.android.slitte.widgets.dialogs.callbacks.IValueCallback<SelectDialogCallback>() {
            @Override
            public void callback(SelectDialogCallback _value) {
                if (_callback != null) {
                    _callback.callback(_value);
                }
            }
        });
        // The wait cursor covers the time until the loaded items are added by the delayed post
        // below.
        dialog.setShowWaitCursor(true, ColorManager.getINSTANCE().getColor(1.0F));
        dialog.setListItems(null);
        dialog.setMultiSelect(_multiSelect);
        // The quick finder is always enabled for this dialog regardless of arguments.
        dialog.setQuickfinder(true, SlitteApp.getAppContext().getResources().getString(R.string.STR_Quickfinder_Placeholder));
        dialog.show();
        // The callback may receive null or an empty array. In both cases an empty item list is
        // still posted to the dialog.
        LoginManager.getInstance().loadFBFriends(_activity,_callbackManager, new IValueCallback<JSONArray>() {
            @Override
            public void callback(JSONArray Value) {
                final ArrayList<ChaynsSelectDialogListItem> items = new ArrayList<>();
                if (Value != null && Value.length() > 0){
                    for (int i = 0; i < Value.length();i++)
                    {
                        // An entry that cannot be read as an object is logged and skipped, so the
                        // remaining friends are still added.
                        JSONObject item = null;
                        try {
                            item = Value.getJSONObject(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            // Each field stays null when its key is absent or reading it throws.
                            String id = null, name = null;
                            if (item.has("id")) {
                                try {
                                    id = item.getString("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (item.has("name")) {
                                try {
                                    name = item.getString("name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The picture URL is built by inserting the id into the Graph API
                            // picture path. The item is preselected only when _items is non-null
                            // and contains this exact id string.
                            ChaynsSelectDialogListItem listItem = new ChaynsSelectDialogListItem("https://graph.facebook.com/" + id + "/picture", null, id, name, _items == null ? false : _items.contains(id));
                            listItem.setFBJSONObject(item);
                            items.add(listItem);
                        }
                    }
                }
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread must have one. Items are appended 1000 ms later rather than immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.addListItems(items);
                    }
                }, 1000);
            }
        },_withMe);
        return dialog;
    }


    /**
     * Mutable settings bag read by showInputDialog; callers fill it through the setters before
     * passing it in. The two input-field colors are boxed Integers, so null means "use the
     * ColorManager body text color". The four button colors are primitives that default to 0 and
     * are applied to the dialog unconditionally.
     */
    public static class Options{
        private String title;
        private String text;
        private String message;
        private boolean cancelable;
        private String hintText;
        /**
         * Boxed so an unset value stays null and the body text color is used instead.
         */
        private Integer hintTextColor;
        private Integer inputTextColor;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Defaults to 0 when never set; showInputDialog applies it regardless, with no sentinel
         * check like the other show methods.
         */
        private int positiveButtonTextColor;

        private int positiveButtonBackgroundColor;
        private int negativeButtonTextColor;
        private int negativeButtonBackgroundColor;
        private ShowDialogCall.Dialog.Button.Icon positiveIcon;

        /**
         * Passed to the dialog as the positive button's close time.
         */
        private int positiveCollapseTime;

        private ShowDialogCall.Dialog.Button.Icon negativeIcon;

        private int negativeCollapseTime;


        /**
         * Receives a DialogResponse from either button or from a cancel.
         */
        private IValueCallback<DialogResponse> callback;
        /**
         * Only PASSWORD and NUMBER change the keyboard; null or any other value leaves the
         * EditText's default input type.
         */
        private ShowDialogCall.InputType inputType;

        public void setPositiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
        }

        public void setPositiveButtonBackgroundColor(int positiveButtonBackgroundColor) {
            this.positiveButtonBackgroundColor = positiveButtonBackgroundColor;
        }

        public void setNegativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
        }

        public void setNegativeButtonBackgroundColor(int negativeButtonBackgroundColor) {
            this.negativeButtonBackgroundColor = negativeButtonBackgroundColor;
        }

        public void setPositiveIcon(ShowDialogCall.Dialog.Button.Icon positiveIcon) {
            this.positiveIcon = positiveIcon;
        }

        public void setPositiveCollapseTime(int positiveCollapseTime) {
            this.positiveCollapseTime = positiveCollapseTime;
        }

        public void setNegativeIcon(ShowDialogCall.Dialog.Button.Icon negativeIcon) {
            this.negativeIcon = negativeIcon;
        }

        public void setNegativeCollapseTime(int negativeCollapseTime) {
            this.negativeCollapseTime = negativeCollapseTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setHintText(String hintText) {
            this.hintText = hintText;
        }

        /**
         * Takes a primitive that is autoboxed, so once set the value cannot be returned to null
         * through this API.
         */
        public void setHintTextColor(int hintTextColor) {
            this.hintTextColor = hintTextColor;
        }

        public void setInputTextColor(int inputTextColor) {
            this.inputTextColor = inputTextColor;
        }

        public void setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
        }

        public void setCallback(IValueCallback<DialogResponse> callback) {
            this.callback = callback;
        }

        public ShowDialogCall.Dialog.Button.Icon getNegativeIcon() {
            return negativeIcon;
        }

        public int getNegativeCollapseTime() {
            return negativeCollapseTime;
        }

        public ShowDialogCall.Dialog.Button.Icon getPositiveIcon() {
            return positiveIcon;
        }

        public int getPositiveCollapseTime() {
            return positiveCollapseTime;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getMessage() {
            return message;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public String getHintText() {
            return hintText;
        }

        public Integer getHintTextColor() {
            return hintTextColor;
        }

        public Integer getInputTextColor() {
            return inputTextColor;
        }

        public String getPositiveButtonText() {
            return positiveButtonText;
        }

        public String getNegativeButtonText() {
            return negativeButtonText;
        }

        public int getPositiveButtonTextColor() {
            return positiveButtonTextColor;
        }

        public int getPositiveButtonBackgroundColor() {
            return positiveButtonBackgroundColor;
        }

        public int getNegativeButtonTextColor() {
            return negativeButtonTextColor;
        }

        public int getNegativeButtonBackgroundColor() {
            return negativeButtonBackgroundColor;
        }

        public IValueCallback<DialogResponse> getCallback() {
            return callback;
        }

        public ShowDialogCall.InputType getInputType() {
            return inputType;
        }

        public void setInputType(ShowDialogCall.InputType inputType) {
            this.inputType = inputType;
        }
    }

    /**
     * Result of showInputDialog: a ShowDialogCall.ButtonTypes value, plus the entered text or null
     * depending on which button was used.
     */
    public static class DialogResponse{
        private int buttonType;
        private String text;

        /**
         * Plain immutable holder; neither value is validated.
         */
        public DialogResponse(int buttonType, String text) {
            this.buttonType = buttonType;
            this.text = text;
        }

        public int getButtonType() {
            return buttonType;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Returns null and shows nothing when options is null. Only the negative button is always
     * added; the positive one exists only when a positive text is set. Callbacks receive
     * DialogResponse objects.
     */
    public static Dialog showInputDialog(final Activity activity, final Options options){
        ChaynsAlertDialog dialog = null;
        if (options != null){
            dialog = new ChaynsAlertDialog(activity);
            dialog.setColorManager(ColorManager.getINSTANCE());
            dialog.setMessage(options.getMessage());
            dialog.setCancelable(options.isCancelable());
            dialog.setTitle(options.getTitle());
            // Created with the activity as context so the field picks up the activity's theme.
            final EditText editText = new EditText(activity);
            if (options.getText()!= null){
                editText.setText(options.getText());
            }
            editText.setPadding(0,0,0,0);
            editText.setHint(options.getHintText());
            editText.setMaxLines(5);
            // When no color is set, both the typed text and the hint use ColorManager's body text
            // color.
            editText.setTextColor(options.getInputTextColor()!= null ? options.getInputTextColor() : ColorManager.getINSTANCE().getBodyText());
            editText.setHintTextColor(options.getHintTextColor() != null ?options.getHintTextColor() : ColorManager.getINSTANCE().getBodyText());
            editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            if (options.getInputType() == ShowDialogCall.InputType.PASSWORD){
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else if (options.getInputType() == ShowDialogCall.InputType.NUMBER){
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            // Recolors the drawable's background layer with the dialog background color and its
            // bottom border layer with the theme color, then installs it as the input field's
            // background.
            LayerDrawable layerDrawable= (LayerDrawable) activity.getResources().getDrawable(R.drawable.border_bottom);
            final GradientDrawable border = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_border_bottom);
            final GradientDrawable background = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.item_border_background);
            background.setColor(ColorManager.getINSTANCE().getDialogBackground());
            border.setColor(ColorManager.getINSTANCE().getColor(1.0F));
            editText.setBackground(layerDrawable);
            // The EditText becomes the dialog's content view, so the text is read from this
            // instance in both button listeners.
            dialog.setView(editText);
            dialog.setPositiveCloseTime(options.getPositiveCollapseTime());
            dialog.setNegativeCloseTime(options.getNegativeCollapseTime());


            if (options.getPositiveIcon() != null){
                dialog.setPositiveIcon(options.getPositiveIcon().getName());
                dialog.setPositiveIconColor(options.getPositiveIcon().getColor());
            }

            if (options.getNegativeIcon() != null){
                dialog.setNegativeIcon(options.getNegativeIcon().getName());
                dialog.setNegativeIconColor(options.getNegativeIcon().getColor());
            }

            // Without any button texts the negative button acts as the single "OK" button
            dialog.setNegativeButton(((options.getNegativeButtonText() != null)?options.getNegativeButtonText() : (options.getPositiveButtonText()== null ? SlitteApp.getAppContext().getString(R.string.ok) : SlitteApp.getAppContext().getString(R.string.cancel))), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (options.getCallback() != null){
                        // Worked cases: with both texts null the button reads OK and reports
                        // POSITIVE with the input text. With only a positive text it reads cancel
                        // and reports NEGATIVE with null. With only a negative text it reports
                        // NEGATIVE with the input text. With both set it reports NEGATIVE with
                        // null.
                        options.getCallback().callback(new DialogResponse(((options.getNegativeButtonText() == null && options.getPositiveButtonText() == null)? ShowDialogCall.ButtonTypes.POSITIVE.getValue() : ShowDialogCall.ButtonTypes.NEGATIVE.getValue()),(options.getPositiveButtonText()== null ? editText.getText()+ "" : null)));
                    }
                }
            });

            // The positive button always reports POSITIVE with the current input; appending ""
            // turns the Editable into a String.
            if (options.getPositiveButtonText() != null){
                dialog.setPositiveButton(options.getPositiveButtonText(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (options.getCallback() != null){
                            options.getCallback().callback(new DialogResponse(ShowDialogCall.ButtonTypes.POSITIVE.getValue(),editText.getText()+ ""));
                        }
                    }
                });
            }
            // Applied even when the caller never set them, in which case each color is 0.
            dialog.setPositiveBackgroundColor(options.getPositiveButtonBackgroundColor());
            dialog.setNegativeBackgroundColor(options.getNegativeButtonBackgroundColor());
            dialog.setNegativeTextColor(options.getNegativeButtonTextColor());
            dialog.setPositiveTextColor(options.getPositiveButtonTextColor());
            // A cancel reports ButtonTypes.CANCEL with no text, so input typed before cancelling
            // is not returned.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (options.getCallback() != null){
                        options.getCallback().callback(new DialogResponse(ShowDialogCall.ButtonTypes.CANCEL.getValue(),null));

                    }
                }
            });
            // The soft keyboard is requested only when there is no hint text. The request is
            // posted so it runs after the focus change has been handled, and it is made on any
            // focus change, gaining or losing.
            if (options.getHintText() == null) {
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        editText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

                            }
                        });

                    }
                });
                // Requesting focus here triggers the listener above, which asks for the keyboard
                // once the post runs.
                editText.requestFocus();
            }
            dialog.show();
        }
        // Null only when options was null; otherwise this is the dialog already shown.
        return dialog;
    }
}
