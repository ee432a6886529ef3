package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.google.gson.JsonElement;

/**
 * Closes the view opened by ShowInternalURL, handing data back to the page that opened it.
 */
public class CloseInternalURLCall extends BaseChaynsCall {

    private JsonElement data;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        if (data != null) {
            _requestHandler.getCallInterface().closeCurrentView(new CloseInternalURLCallData(data));
        } else {
            _requestHandler.getCallInterface().closeCurrentView();
        }
    }

    public static class CloseInternalURLCallData {
        private JsonElement data;

        public CloseInternalURLCallData(JsonElement _data) {
            data = _data;
        }
    }
}
