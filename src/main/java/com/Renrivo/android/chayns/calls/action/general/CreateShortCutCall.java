package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Puts a shortcut to the tapp on the home screen, under name and with the image at imageUrl.
 */
public class CreateShortCutCall extends BaseChaynsCall {

    private String name;
    private String imageUrl;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().createTappShortcut(name, imageUrl);
    }
}
