package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Bluetooth area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface BluetoothFactory {
    boolean isBluetoothEnabled();
    void connectBluetoothDevice(String macAddress, String uuid, String heartbeat, Callback<Boolean> callback);
    void disconnectBluetoothDevice(Callback<Boolean> callback);
    void scanForBluetoothDevices(Callback<Object> callback);
    void stopBluetoothScan();
    void writeToBluetoothDevice(String data, Callback<Object> callback);
    void enabledBluetooth(Callback<Boolean> callback);
    void pairBluetoothDevice(String mac, Callback<Boolean> callback);
    void unpairBluetoothDevice(String mac, Callback<Boolean> callback);
    void startBluetoothConnectionListener(boolean enable, Callback<Object> callback);
    void getConnectedBluetoothDevice(Callback<Object> callback);
    void bleScanDevices(boolean enabled, String setupKey, Callback<Integer> callback);
    void bleWifiScan(String setupKey, Callback<Object> callback);
    void stopBleWifiScan();
    void bleConnectWifi(String setupKey, String ssid, int security, String key, String username, String password, Callback<Object> callback);
    void bleServer(boolean start, Callback<Object> callback);
}
