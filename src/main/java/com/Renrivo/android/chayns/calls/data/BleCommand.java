package com.Renrivo.android.chayns.calls.data;

/**
 * A command the app writes to a BLE device as JSON (Ble.BleCommands), with the Wi-Fi it is to
 * join for CONNECT_WIFI.
 */
public class BleCommand {
    private int command;
    private WifiConfiguration wifiConfiguration;

    public BleCommand(int _command) {
        command = _command;
    }

    public void setWifiConfiguration(WifiConfiguration _wifiConfiguration) {
        wifiConfiguration = _wifiConfiguration;
    }

    public static class WifiConfiguration {
        private String ssid;
        private int security;
        private String key;
        private String username;
        private String password;

        public WifiConfiguration(String _ssid, int _security, String _key, String _username, String _password) {
            ssid = _ssid;
            security = _security;
            key = _key;
            username = _username;
            password = _password;
        }
    }
}
