package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

import java.util.ArrayList;

/**
 * Answers the Flic buttons paired with the device.
 */
public class ListFlicCall extends BaseChaynsCall {

    @JSONRequired
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().listFlicButton(answer(_requestHandler, callback));
    }

    public static class ListFlicItem {
        private String identifier;

        public ListFlicItem(String _identifier) {
            identifier = _identifier;
        }
    }

    public static class ListFlicResult {
        private ArrayList<ListFlicItem> items;

        public ListFlicResult(ArrayList<ListFlicItem> _items) {
            items = _items;
        }
    }
}
