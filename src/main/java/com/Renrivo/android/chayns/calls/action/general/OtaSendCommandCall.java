package com.Renrivo.android.chayns.calls.action.general;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/**
 * Sends a command (action) to the car of a booking; the callback gets its result.
 */
public class OtaSendCommandCall extends BaseChaynsCall {

    @JSONRequired
    private Integer action;
    private OtaVehicleBooking vehicleBooking;
    private OtaSettings settings;
    private String callback;

    @Override
    public void call(BaseCallsInterface _requestHandler) {
        _requestHandler.getCallInterface().executeOtaCommand(action, vehicleBooking, settings, answer(_requestHandler, callback));
    }

    public static class OtaVehicleBooking {
    }

    public static class OtaSettings {
    }

    public static class OtaCommandResult {
    }
}
