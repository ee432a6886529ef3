/*
 * Takes the fields of an external-link request from JSON and forwards all eight of them to the
 * call interface's openExternalUrl.
 */
package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

public class AdvancedExternalLinkCall extends BaseChaynsCall {

    @JSONRequired
    private String siteId;
    private String color;
    private int colorMode;
    private String tappIdUrl;
    private String title;
    private boolean noPushCheck;
    /**
     * Defaults to true, so a deserializer that builds the object through the no-arg constructor
     * keeps true when the JSON omits this key.
     */
    private boolean login = true;
    private String param;

    public AdvancedExternalLinkCall() {
    }

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        // A request without siteId is dropped with no reply to the page.
        if (siteId != null) {
            _requestHandler.getCallInterface().openExternalUrl(this.siteId, this.color, this.colorMode, this.tappIdUrl, this.title, this.noPushCheck, this.login, this.param);
        }
    }
}
