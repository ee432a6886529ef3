/*
 * Connects the web view's Bluetooth calls to the BluetoothManager singleton, the PermissionManager
 * and the SlitteActivity singleton. Several operations first register a handler on the web view
 * under a ChaynsWebViewCallback key and then start the work. Results then come back through the
 * web view and are converted for the caller's Callback. Scans and BLE server requests check
 * location permission first and report a fixed value when it is denied. The web view given to the
 * constructor also supplies the activity for permission and enable requests.
 */
package com.Renrivo.android.slitte.web.call;

import com.Renrivo.android.bluetooth.models.Device;
import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.BluetoothDevice;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.BluetoothFactory;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.manager.BluetoothManager;
import com.Renrivo.android.slitte.manager.PermissionManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

public class ChaynsBluetoothFactory implements BluetoothFactory {

    public static int BLE_QR_SCAN = 44817;

    private IChaynsWebView webView;
    /**
     * Holds the callback of the latest pair or unpair request. Each request overwrites it, and the
     * manager call in that same method reads it back.
     */
    private Callback<Boolean> pairCallback;

    public ChaynsBluetoothFactory(IChaynsWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean isBluetoothEnabled() {
        return BluetoothManager.getInstance().isBluetoothEnabled();
    }

    @Override
    public void connectBluetoothDevice(String mac, String uuid, String heartBeat, final Callback<Boolean> callback) {
        // The handler is registered before the connect starts, so a result delivered through the
        // web view finds it. Any value other than Boolean.TRUE is reported as false.
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Object>() {
            @Override
            public void callback(Object value) {
                // ChaynsWebView hands on a BluetoothError here: the operation failed
                callback.callback(Boolean.TRUE.equals(value));
            }
        });
        // The caller's callback also goes to the manager directly, alongside the web view handler
        // registered above.
        BluetoothManager.getInstance().connect(mac, uuid, heartBeat, callback);
    }

    @Override
    public void disconnectBluetoothDevice(final Callback<Boolean> callback) {
        BluetoothManager.getInstance().disconnectFromDevice(callback);
    }

    @Override
    public void scanForBluetoothDevices(final Callback<Object> callback) {
        // With location permission denied, no listener is set, the scan never starts and the
        // callback is told that the scan has finished.
        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if (value) {
                    // The handler must be in place before scanning is switched on below, so
                    // devices reported right after the start reach the caller.
                    webView.setCallback(ChaynsWebViewCallback.BLUETOOTH, new IValueCallback<Object>() {
                        @Override
                        public void callback(Object value) {
                            // A found Device is copied into a BluetoothDevice with its name, MAC
                            // address, UUIDs, type and paired and connected flags. Any other value
                            // is passed on unchanged.
                            if (value instanceof Device) {
                                Device device = (Device) value;
                                callback.callback(new BluetoothDevice(device.getName(), device.getMacAddress(), device.getUUIDS(), device.getType(), device.isPaired(), device.isConnected()));
                            } else {
                                callback.callback(value);
                            }
                        }
                    });
                    webView.enableBluetoothScan(true);
                } else {
                    callback.callback(Boolean.TRUE);
                }
            }
        });
    }

    @Override
    public void pairBluetoothDevice(String mac, final Callback<Boolean> pairCallback) {
        // The field is assigned before the manager call, so the pair call below receives this
        // request's callback.
        this.pairCallback = pairCallback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Object>() {
            @Override
            public void callback(Object value) {
                pairCallback.callback(Boolean.TRUE.equals(value));
            }
        });
        BluetoothManager.getInstance().pair(mac, this.pairCallback);
    }

    @Override
    public void unpairBluetoothDevice(String mac, final Callback<Boolean> unPairCallback) {
        // Unpair reuses the same field and replaces any pending pair callback. The manager call
        // below therefore gets unPairCallback through the field.
        this.pairCallback = unPairCallback;
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_CONNECT, new IValueCallback<Object>() {

            @Override
            public void callback(Object value) {
                unPairCallback.callback(Boolean.TRUE.equals(value));
            }
        });
        BluetoothManager.getInstance().unpair(mac, pairCallback);
    }

    @Override
    public void stopBluetoothScan() {
        // Only turns scanning off. The handler set by scanForBluetoothDevices stays registered on
        // the web view.
        webView.enableBluetoothScan(false);
    }

    @Override
    public void writeToBluetoothDevice(String data, final Callback<Object> callback) {
        // Write results arrive under the write key and are forwarded without conversion.
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_WRITE, new IValueCallback<Object>() {
            @Override
            public void callback(Object value) {
                callback.callback(value);
            }
        });
        BluetoothManager.getInstance().write(data);
    }

    @Override
    public void enabledBluetooth(final Callback<Boolean> callback) {
        // The handler is registered before the enable request, so the Boolean outcome reaches the
        // caller.
        webView.setCallback(ChaynsWebViewCallback.BLUETOOTH_ENABLED, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                callback.callback(value);
            }
        });
        BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
    }

    @Override
    public void startBluetoothConnectionListener(boolean b, Callback<Object> callback) {

    }

    @Override
    public void getConnectedBluetoothDevice(Callback<Object> callback) {

    }

    @Override
    public void bleScanDevices(final boolean start, String locationKey, final Callback<Integer> callback) {
        // This code does not wait for an enable result. The permission check and the server start
        // follow right away, whether or not Bluetooth is on yet.
        if(!BluetoothManager.getInstance().isBluetoothEnabled()) {
            BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
        }

        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if(value) {
                    SlitteActivity.getInstance().startBleServer(start, locationKey, callback);
                } else {
                    // On denial the server is not started, and the caller gets the
                    // NO_LOCATION_PERMISSION status as an Integer code.
                    callback.callback(Ble.BleStatus.NO_LOCATION_PERMISSION.getValue());
                }
            }
        });
    }

    @Override
    public void bleWifiScan(String deviceAddress, Callback<Object> callback) {
        // This goes straight to the activity singleton, with no Bluetooth-enabled or permission
        // check.
        SlitteActivity.getInstance().bleWifiScan(deviceAddress, callback);
    }

    @Override
    public void stopBleWifiScan() {
    }

    @Override
    public void bleConnectWifi(String deviceAddress, String ssid, int security, String password, String additionalInfo, String macAddress, Callback<Object> callback) {
        // All Wi-Fi credentials and device details go to the activity singleton unchanged, and it
        // alone answers the callback.
        SlitteActivity.getInstance().bleConnectWifi(deviceAddress, ssid, security, password, additionalInfo, macAddress, callback);
    }

    @Override
    public void bleServer(final boolean enable, final Callback<Object> callback) {
        // As in bleScanDevices, Bluetooth is only asked to turn on, and the permission check
        // follows without waiting.
        if(!BluetoothManager.getInstance().isBluetoothEnabled()) {
            BluetoothManager.getInstance().enableBluetooth(webView.getActivity());
        }

        PermissionManager.checkPermission(webView.getActivity(), PermissionManager.PERMISSIONS.LOCATION, new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean value) {
                if(value) {
                    SlitteActivity.getInstance().bleServer(enable, callback);
                } else {
                    // On denial the caller gets a response whose status is STOPPED, so it sees the
                    // server as not running. The activity is not asked to change the server state.
                    BleServerResponse response = new BleServerResponse();
                    response.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue());
                    callback.callback(response);
                }
            }
        });
    }
}
