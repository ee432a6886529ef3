package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Opens a URL in a view of the app (exclusiveView: without the app's frame); what the view hands back
 * when it closes (CloseInternalURLCall) reaches the callback.
 */
public class ShowInternalURL extends BaseChaynsCall {

    @JSONRequired
    private String url;
    private String title;
    private boolean exclusiveView;
    private int type;
    private int animation;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().openInternalURL(url, title, exclusiveView, enumAt(TYPE.values(), type, TYPE.WEB),
                enumAt(ANIMATION.values(), animation, ANIMATION.NONE), answer(_requestHandler, callback));
    }

    public enum TYPE {
        WEB
    }

    public enum ANIMATION {
        NONE,
        BOTTOM
    }
}
