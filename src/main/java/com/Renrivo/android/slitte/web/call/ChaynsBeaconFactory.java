package com.Renrivo.android.slitte.web.call;

import android.bluetooth.BluetoothAdapter;

import com.Renrivo.android.chayns.calls.data.Beacon;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BeaconFactory;
import com.Renrivo.android.slitte.manager.BeaconHandler;

import java.util.ArrayList;

/**
 * The beacon calls: whether Bluetooth is there and on, and the beacons the app's beacon monitor
 * (BeaconHandler) sees now or has seen in the last hours.
 */
public class ChaynsBeaconFactory implements BeaconFactory {

    @Override
    public boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean hasBeacons() {
        return !getBeacons().isEmpty();
    }

    @Override
    public void getBeaconHistory(int hours, Callback<ArrayList<Beacon>> callback) {
        callback.callback(BeaconHandler.getInstance().getBeaconHistory(hours));
    }

    @Override
    public ArrayList<Beacon> getBeacons() {
        return BeaconHandler.getInstance().getBeacons();
    }
}
