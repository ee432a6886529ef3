package com.Renrivo.android.slitte.Ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall;
import com.Renrivo.android.chayns.calls.action.general.BleWifiScanCall;
import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleCommand;
import com.Renrivo.android.chayns.calls.data.BleDevice;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.BleServerResponse;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The BLE server for the pages' Wi-Fi setup (BLE_SERVER): a GATT service (BleServerCall's UUIDs)
 * that devices to be set up find by its advertisement and connect to. A device tells who it is with
 * a BLE_DEVICE_INFO result (its setup key); the server sends it commands (BleCommand as JSON) by
 * notifications and the device writes its results (BleResult as JSON) to the characteristic. Both
 * go in packets of PACKET_SIZE bytes framed as BLEServer frames them: "1" a whole message, "0"
 * its first packet, "2" a following and "3" its last one.
 */
public class BleServerService extends Service {

    private static final String TAG = BleServerService.class.getSimpleName();
    private static final int PACKET_SIZE = 19;
    private static final int PACKET_PAUSE = 200;
    private static final String PREFIX_START_PCK = "0";
    private static final String PREFIX_START_END_PCK = "1";
    private static final String PREFIX_FOLLOWING_PCK = "2";
    private static final String PREFIX_END_PCK = "3";

    private final IBinder m_binder = new LocalBinder();
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Gson m_gson = new Gson();

    private BluetoothGattServer m_gattServer;
    private BluetoothGattCharacteristic m_characteristic;
    private BluetoothLeAdvertiser m_advertiser;
    private boolean m_advertising;

    /** The connected devices by address, in the order they connected, and their links. */
    private final Map<String, BleDevice> m_devices = new LinkedHashMap<>();
    private final Map<String, BluetoothDevice> m_links = new HashMap<>();
    /** What each device has written so far of a message in several packets. */
    private final Map<String, StringBuilder> m_incoming = new HashMap<>();

    private Callback<Object> m_serverCallback;
    private Callback<Object> m_scanCallback;
    private Callback<Object> m_connectCallback;
    private String m_scanAddress;
    private String m_connectAddress;

    public class LocalBinder extends Binder {
        public BleServerService getServerInstance() {
            return BleServerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        openServer();
        startAdvertising();
    }

    @Override
    public void onDestroy() {
        m_handler.removeCallbacksAndMessages(null);
        if (m_advertiser != null && m_advertising) {
            try {
                m_advertiser.stopAdvertising(m_advertiseCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "stop advertising: " + e.getMessage());
            }
        }
        m_advertising = false;
        if (m_gattServer != null) {
            m_gattServer.close();
            m_gattServer = null;
        }
        m_devices.clear();
        m_links.clear();
        m_incoming.clear();
        super.onDestroy();
    }

    private void openServer() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null || manager.getAdapter() == null) {
            Log.e(TAG, "no Bluetooth on this device");
            return;
        }
        m_gattServer = manager.openGattServer(this, m_gattCallback);
        if (m_gattServer == null) {
            Log.e(TAG, "GATT server could not be opened");
            return;
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleServerCall.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        m_characteristic = new BluetoothGattCharacteristic(UUID.fromString(BleServerCall.CHARACTERISTIC_UUID),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        m_characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(BleServerCall.DISCRIPTOR_UUID),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(m_characteristic);
        m_gattServer.addService(service);
    }

    private void startAdvertising() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (m_gattServer == null || adapter == null) {
            return;
        }
        m_advertiser = adapter.getBluetoothLeAdvertiser();
        if (m_advertiser == null) {
            Log.i(TAG, "LE advertising not available");
            return;
        }
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true)
                .setTimeout(0)
                .build();
        AdvertiseData data = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(new ParcelUuid(UUID.fromString(BleServerCall.SERVICE_UUID)))
                .build();
        m_advertising = true;
        try {
            m_advertiser.startAdvertising(settings, data, m_advertiseCallback);
        } catch (RuntimeException e) {
            Log.w(TAG, "start advertising: " + e.getMessage());
            m_advertising = false;
        }
    }

    private final AdvertiseCallback m_advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.w(TAG, "LE advertise failed: " + errorCode);
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_advertising = false;
                    reportDevices();
                }
            });
        }
    };

    /**
     * ADVERTISING while devices can find the server, STARTED while it runs without advertising,
     * STOPPED without a GATT server.
     */
    private int getStatus() {
        if (m_gattServer == null) {
            return BleServerCall.BleServerStatus.STOPPED.getValue();
        }
        return m_advertising ? BleServerCall.BleServerStatus.ADVERTISING.getValue() : BleServerCall.BleServerStatus.STARTED.getValue();
    }

    /**
     * Tells _callback the server's status and the connected devices, now and whenever they change.
     */
    public void sendConnectedDevices(Callback<Object> _callback) {
        m_serverCallback = _callback;
        reportDevices();
    }

    private void reportDevices() {
        if (m_serverCallback != null) {
            BleServerResponse response = new BleServerResponse();
            response.setBleStatus(getStatus());
            response.setDevices(new ArrayList<>(m_devices.values()));
            m_serverCallback.callback(response);
        }
    }

    /**
     * Asks the device with _setupKey (or that address) to scan for Wi-Fi; its status and each access
     * point it finds reach _callback as BleResult, a server that is off or a device that is not
     * connected as a BleWifiScanCall.ScanStatus value.
     */
    public void startWifiScan(String _setupKey, final Callback<Object> _callback) {
        m_scanCallback = _callback;
        if (SlitteActivity.getInstance() != null) {
            // the Wi-Fi setup server (BLEServer) answers a scan through the activity
            SlitteActivity.getInstance().scanWifiCallback = _callback;
        }
        if (m_gattServer == null) {
            _callback.callback(BleWifiScanCall.ScanStatus.SERVEROFF.getValue());
            return;
        }
        BluetoothDevice link = findDevice(_setupKey);
        if (link == null || !sendCommand(link, new BleCommand(Ble.BleCommands.SCAN_WIFI.getValue()))) {
            _callback.callback(BleWifiScanCall.ScanStatus.NODEVICE.getValue());
            return;
        }
        m_scanAddress = link.getAddress();
    }

    /**
     * Sends the Wi-Fi to join to the device with _setupKey (or that address); each connect status it
     * writes back reaches _callback as BleResult, DISCONNECTED when it cannot be asked.
     */
    public void bleConnectWifi(String _setupKey, String _ssid, int _security, String _key, String _username, String _password, final Callback<Object> _callback) {
        m_connectCallback = _callback;
        if (SlitteActivity.getInstance() != null) {
            // BLEServer hands on the bare status of a connect
            SlitteActivity.getInstance().connectWifiBleCallback = new Callback<Integer>() {
                @Override
                public void callback(Integer _status) {
                    _callback.callback(connectStatus(_status));
                }
            };
        }
        BluetoothDevice link = m_gattServer != null ? findDevice(_setupKey) : null;
        BleCommand command = new BleCommand(Ble.BleCommands.CONNECT_WIFI.getValue());
        command.setWifiConfiguration(new BleCommand.WifiConfiguration(_ssid, _security, _key, _username, _password));
        if (link == null || !sendCommand(link, command)) {
            _callback.callback(connectStatus(BleWifiConnectCall.WifiStatus.DISCONNECTED.getValue()));
            return;
        }
        m_connectAddress = link.getAddress();
    }

    private static BleResult connectStatus(int _status) {
        BleResult result = new BleResult(Ble.BleResults.CONNECT_WIFI_STATUS.getValue());
        result.setResult(_status);
        return result;
    }

    private BluetoothDevice findDevice(String _setupKey) {
        if (_setupKey == null) {
            return null;
        }
        for (Map.Entry<String, BleDevice> entry : m_devices.entrySet()) {
            if (_setupKey.equalsIgnoreCase(entry.getValue().getSetupKey()) || _setupKey.equalsIgnoreCase(entry.getKey())) {
                return m_links.get(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Notifies _device of the command, in packets PACKET_PAUSE ms apart; false when it cannot be
     * sent.
     */
    private boolean sendCommand(final BluetoothDevice _device, BleCommand _command) {
        if (m_gattServer == null || m_characteristic == null) {
            return false;
        }
        String data = m_gson.toJson(_command);
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        final ArrayList<byte[]> packets = new ArrayList<>();
        if (bytes.length < PACKET_SIZE) {
            packets.add((PREFIX_START_END_PCK + data).getBytes(StandardCharsets.UTF_8));
        } else {
            bytes = (PREFIX_START_PCK + data).getBytes(StandardCharsets.UTF_8);
            int noOfPackets = (bytes.length / PACKET_SIZE) + 1;
            for (int i = 0; i < noOfPackets; i++) {
                String prefix = i == 0 ? "" : (i == noOfPackets - 1 ? PREFIX_END_PCK : PREFIX_FOLLOWING_PCK);
                byte[] chunk = Arrays.copyOfRange(bytes, i * PACKET_SIZE, Math.min(bytes.length, (i + 1) * PACKET_SIZE));
                byte[] packet = Arrays.copyOf(prefix.getBytes(StandardCharsets.UTF_8), prefix.length() + chunk.length);
                System.arraycopy(chunk, 0, packet, prefix.length(), chunk.length);
                packets.add(packet);
            }
        }
        for (int i = 0; i < packets.size(); i++) {
            final byte[] packet = packets.get(i);
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m_gattServer != null) {
                        m_characteristic.setValue(packet);
                        try {
                            m_gattServer.notifyCharacteristicChanged(_device, m_characteristic, false);
                        } catch (RuntimeException e) {
                            Log.w(TAG, "notify: " + e.getMessage());
                        }
                    }
                }
            }, (long) i * PACKET_PAUSE);
        }
        return true;
    }

    /**
     * Adds a packet a device wrote; returns the whole message once its last packet is there.
     */
    private String assemble(String _address, String _packet) {
        if (_packet.isEmpty()) {
            return null;
        }
        String content = _packet.substring(1);
        switch (_packet.substring(0, 1)) {
            case PREFIX_START_END_PCK:
                m_incoming.remove(_address);
                return content;
            case PREFIX_START_PCK:
                m_incoming.put(_address, new StringBuilder(content));
                return null;
            case PREFIX_FOLLOWING_PCK:
                if (m_incoming.containsKey(_address)) {
                    m_incoming.get(_address).append(content);
                }
                return null;
            case PREFIX_END_PCK:
                StringBuilder message = m_incoming.remove(_address);
                return message != null ? message.append(content).toString() : null;
            default:
                // an unframed message in one write
                return _packet;
        }
    }

    private void onMessage(String _address, String _message) {
        BleResult result;
        try {
            result = m_gson.fromJson(_message.trim(), BleResult.class);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, "unreadable message from " + _address + ": " + _message);
            return;
        }
        if (result == null) {
            return;
        }
        int command = result.getCommand();
        if (command == Ble.BleResults.BLE_DEVICE_INFO.getValue()) {
            BleDevice device = m_devices.get(_address);
            BleDevice info = result.getBleDevice();
            if (device != null && info != null) {
                if (info.getName() != null) {
                    device.setName(info.getName());
                }
                device.setModel(info.getType());
                device.setSetupKey(info.getSetupKey());
                reportDevices();
            }
        } else if (command == Ble.BleResults.SCAN_WIFI_STATUS.getValue() || command == Ble.BleResults.SCAN_WIFI_RESULT.getValue()) {
            if (m_scanCallback != null && _address.equals(m_scanAddress)) {
                m_scanCallback.callback(result);
            }
        } else if (command == Ble.BleResults.CONNECT_WIFI_STATUS.getValue()) {
            if (m_connectCallback != null && _address.equals(m_connectAddress)) {
                m_connectCallback.callback(result);
            }
        }
    }

    /** The GATT server's events come on a binder thread; they are handled on the main thread. */
    private final BluetoothGattServerCallback m_gattCallback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothDevice device, int status, final int newState) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    String address = device.getAddress();
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        m_links.put(address, device);
                        m_devices.put(address, new BleDevice(device.getName(), address, null, null, true));
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        m_links.remove(address);
                        m_devices.remove(address);
                        m_incoming.remove(address);
                    } else {
                        return;
                    }
                    reportDevices();
                }
            });
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            if (m_gattServer != null) {
                m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWriteRequest(final BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            if (responseNeeded && m_gattServer != null) {
                m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
            final String packet = value != null ? new String(value, StandardCharsets.UTF_8) : "";
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    String message = assemble(device.getAddress(), packet);
                    if (message != null) {
                        onMessage(device.getAddress(), message);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // the device subscribes to the notifications that carry the commands
            if (responseNeeded && m_gattServer != null) {
                m_gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }
    };
}
