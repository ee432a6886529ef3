package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Adds an event to the calendar (times in seconds since 1970).
 */
public class SaveEventCall extends BaseChaynsCall {

    @JSONRequired
    private String name;
    private String location;
    private String description;
    @JSONRequired
    private int startTime;
    private int endTime;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().saveEvent(name, location, description, startTime, endTime);
    }
}
