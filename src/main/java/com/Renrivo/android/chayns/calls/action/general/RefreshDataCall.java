package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Fetches the user's and/or the site's data again (dataType: a sum of DATA_TYPE values); the callback
 * gets {dataType} for each one requested.
 */
public class RefreshDataCall extends BaseChaynsCall {

    @JSONRequired
    private int dataType;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().refreshData(dataType, value -> injectJavascript(_requestHandler, callback, new RefreshResponse(value.getValue())));
    }

    private static class RefreshResponse {
        private int dataType;

        RefreshResponse(int _dataType) {
            dataType = _dataType;
        }
    }

    public enum DATA_TYPE {
        USER_DATA(1),
        LOCATION_DATA(2);

        private int value;

        DATA_TYPE(int _value) {
            value = _value;
        }

        public int getValue() {
            return value;
        }
    }
}
