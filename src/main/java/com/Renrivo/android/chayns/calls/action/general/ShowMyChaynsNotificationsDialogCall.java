package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;

/**
 * Asks the user whether the site may send notifications.
 */
public class ShowMyChaynsNotificationsDialogCall extends BaseChaynsCall {

    private String siteId;
    private String locationId;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().showMyChaynsNotificationsDialog(siteId, locationId);
    }
}
