package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.RegisterNetworkListenerCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Network area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface NetworkFactory {
    RegisterNetworkListenerCall.NetworkInfo getNetworkInfo();
    void registerNetworkChange(Callback<RegisterNetworkListenerCall.NetworkInfo> callback);
}
