package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.DeviceStateCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Device area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface DeviceFactory {
    void registerDeviceState(Callback<DeviceStateCall.DeviceStateInfo> callback);
    DeviceStateCall.DeviceStateInfo getDeviceStateInfo();
}
