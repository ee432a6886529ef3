package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Shows the floating action button with a text or an icon (clicks reach the callback), or hides it.
 * The position is a FAB_POSITION number; without one the button sits right.
 */
public class UpdateFloatingActionButtonCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private String text;
    private int textSize;
    private String icon;
    private String color;
    private String colorText;
    private Progress progress;
    private Integer position;
    private int animationTimeout;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            FAB_POSITION fabPosition = enumAt(FAB_POSITION.values(), position != null ? position : -1, FAB_POSITION.RIGHT);
            _requestHandler.getCallInterface().showFABButton(text, textSize, icon, color, colorText, progress, fabPosition, animationTimeout,
                    value -> injectJavascript(_requestHandler, callback, null));
        } else {
            _requestHandler.getCallInterface().hideFABButton();
        }
    }

    public enum FAB_POSITION {
        LEFT,
        CENTER,
        RIGHT
    }

    /**
     * The progress arc around the button: its kind (a PROGRESS_TYPE number) and colour.
     */
    public static class Progress {
        private int type;
        private String color;

        public PROGRESS_TYPE getType() {
            return enumAt(PROGRESS_TYPE.values(), type, PROGRESS_TYPE.INDETERMINATE);
        }

        public String getColor() {
            return color;
        }
    }

    public enum PROGRESS_TYPE {
        INDETERMINATE
    }
}
