package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.BatteryStatusCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Battery area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface BatteryFactory {
    void registerBatteryStatus(Callback<BatteryStatusCall.BatteryInfo> callback);
    BatteryStatusCall.BatteryInfo getBatteryInfo();
}
