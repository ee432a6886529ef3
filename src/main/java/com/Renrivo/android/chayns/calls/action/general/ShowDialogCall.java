package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Shows a dialog; the button the user leaves it with reaches the callback as {buttonType} (a
 * ButtonTypes value). Its Dialog is also the form of the input, select and friends dialogs.
 */
public class ShowDialogCall extends BaseChaynsCall {

    @JSONRequired
    private Dialog dialog;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showDialog(dialog, value -> injectJavascript(_requestHandler, callback,
                new DialogResponse(value != null ? value : ButtonTypes.CANCEL)));
    }

    private static class DialogResponse {
        private int buttonType;

        DialogResponse(ButtonTypes _buttonType) {
            buttonType = _buttonType.getValue();
        }
    }

    public enum ButtonTypes {
        POSITIVE(1),
        NEGATIVE(0),
        CANCEL(-1);

        private int value;

        ButtonTypes(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * What an input dialog takes: inputType is its number here.
     */
    public enum InputType {
        TEXT,
        PASSWORD,
        NUMBER
    }

    /**
     * A dialog as the page describes it; each of its buttons names its ButtonTypes value as type.
     */
    public static class Dialog {
        private String title;
        private String message;
        private String text;
        private String textColor;
        private boolean cancelable = true;
        private int inputType;
        private String placeholderText;
        private String placeholderColor;
        private boolean multiselect;
        private boolean quickfind;
        private boolean displayMe;
        private ArrayList<Button> buttons;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getText() {
            return text;
        }

        public String getTextColor() {
            return textColor;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public InputType getInputType() {
            return enumAt(InputType.values(), inputType, InputType.TEXT);
        }

        public String getPlaceholderText() {
            return placeholderText;
        }

        public String getPlaceholderColor() {
            return placeholderColor;
        }

        public boolean isMultiselect() {
            return multiselect;
        }

        public boolean isQuickfind() {
            return quickfind;
        }

        public boolean isDisplayMe() {
            return displayMe;
        }

        /**
         * The button of that type, or null when the dialog has none.
         */
        public Button getButton(ButtonTypes _type) {
            if (buttons != null) {
                for (Button button : buttons) {
                    if (button != null && button.type == _type.getValue()) {
                        return button;
                    }
                }
            }
            return null;
        }

        public String getButtonText(ButtonTypes _type) {
            Button button = getButton(_type);
            return button != null ? button.text : null;
        }

        public Button.Icon getButtonIcon(ButtonTypes _type) {
            Button button = getButton(_type);
            return button != null ? button.icon : null;
        }

        /**
         * Seconds after which the button closes the dialog by itself, 0 for never.
         */
        public int getButtonCloseTime(ButtonTypes _type) {
            Button button = getButton(_type);
            return button != null ? button.closeTime : 0;
        }

        public static class Button {
            private int type;
            private String text;
            private String textColor;
            private String backgroundColor;
            private Icon icon;
            private int closeTime;

            /**
             * The colour, or Integer.MIN_VALUE for none.
             */
            public int getTextColor() {
                return parseColor(textColor);
            }

            /**
             * The colour, or Integer.MIN_VALUE for none.
             */
            public int getBackgroundColor() {
                return parseColor(backgroundColor);
            }

            public static class Icon {
                private String name;
                private String color;

                public String getName() {
                    return name;
                }

                public String getColor() {
                    return color;
                }
            }
        }
    }
}
