package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

/**
 * The Beacon area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface BeaconFactory {
    boolean isBluetoothAvailable();
    boolean hasBeacons();
    void getBeaconHistory(int hours, Callback<ArrayList<Beacon>> callback);
    ArrayList<Beacon> getBeacons();
}
