package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows a snackbar with text and an optional icon and button (colours as "#RRGGBB"); the callback
 * learns whether it closed by itself or by a click on its button.
 */
public class ShowSnackbarCall extends BaseChaynsCall {

    @JSONRequired
    private String text;
    private String textColor;
    private String icon;
    private String iconColor;
    private String button;
    private String buttonColor;
    private String backgroundColor;
    private boolean permanent;
    private int duration;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showSnackbar(text, parseColor(textColor), icon, parseColor(iconColor), button, parseColor(buttonColor),
                parseColor(backgroundColor), permanent, duration, answer(_requestHandler, callback));
    }

    public static class Response {
        private boolean closed;
        private boolean buttonClicked;

        public Response(boolean _closed, boolean _buttonClicked) {
            closed = _closed;
            buttonClicked = _buttonClicked;
        }
    }
}
