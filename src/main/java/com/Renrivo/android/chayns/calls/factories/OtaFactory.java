package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.OtaRequestPermissionsCall;
import com.Renrivo.android.chayns.calls.action.general.OtaSendCommandCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Ota area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface OtaFactory {
    void onRequestOtaPermissions(Callback<OtaRequestPermissionsCall.RequestPermissionsResult> callback);
    void setOtaServerTime(Long data);
    void executeOtaCommand(Integer action, OtaSendCommandCall.OtaVehicleBooking vehicleBooking, OtaSendCommandCall.OtaSettings otaCmdParam, Callback<OtaSendCommandCall.OtaCommandResult> callback);
}
