package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Kiosk mode of a tapp: enabled keeps the screen on and locks the orientation (an
 * ActivityInfo.SCREEN_ORIENTATION_* value, unspecified by default) after saving the one before; false
 * brings the saved orientation back and lets the screen turn off.
 */
public class SetKioskTappCall extends BaseChaynsCall {

    @JSONRequired
    private boolean enabled;
    private int orientation = -1;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (enabled) {
            _requestHandler.getCallInterface().saveScreenOrientation(_requestHandler.getCallInterface().getScreenOrientation());
            _requestHandler.getCallInterface().setScreenOrientation(orientation);
        } else {
            _requestHandler.getCallInterface().setScreenOrientation(_requestHandler.getCallInterface().getSavedScreenOrientation());
        }
        _requestHandler.getCallInterface().setKeepScreenOn(enabled);
    }
}
