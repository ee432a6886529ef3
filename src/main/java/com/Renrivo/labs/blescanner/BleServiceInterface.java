package com.Renrivo.labs.blescanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;
import com.Renrivo.labs.blescanner.log.LogServiceConfig;

/**
 * Simply a Interface to a {@link BleService}, do everything over it
 */
public class BleServiceInterface {

    /**
     * This needs to be called first (eg. from MainActivity) to set context needed for service usage<br>
     * (Assumes the application has the right to start a service)
     *
     * @param context the applicationContext
     */
    public static void setContext(final Context context) {
        // This must come before any other call here, because it also builds the intent that starts
        // and stops the service.
        BleService.setContext(context);
    }

    /**
     * The set applicationContext
     *
     * @return context (of the app)
     */
    public static Context getContext() {
        // Returns whatever was given to setContext, and null before that call.
        return BleClient.getContext();
    }

    /**
     * Scan for BLE devices which matches to the criteria in {@link com.Renrivo.labs.blescanner.enums.BleFilterType}<br>
     * Scan results are returned per {@link BleCallback}<br>
     * executed appear asynchronous
     *
     * @param bleScanSettings to configure the scan
     */
    public static void startScan(final BleScanSettings bleScanSettings) {
        // Runs asynchronously; the outcome arrives as broadcasts such as SERVICE_STARTED,
        // SERVICE_ALREADY_STARTED or SERVICE_STARTED_FAILED.
        BleService.startScan(bleScanSettings);
    }

    /**
     * stops a running scan
     */
    public static void stopScan() {
        // Binds first, so calling this while nothing runs still creates the service.
        BleService.stopScan();
    }

    /**
     * Connect to a remote BLE device with GATT services
     *
     * @param bleDevice to connect
     * @param connectionCallback is called async and connection state is changed
     */
    public static void connect(final BleDevice bleDevice, final BleConnectionCallback connectionCallback) {
        // The callback is set on the client before connecting, and it replaces any callback set
        // earlier.
        BleService.connect(bleDevice, connectionCallback);
    }

    /**
     * send data to remote BLE server, device must be connected before<br>
     * execution is done async and returned via {@link BleWriteDataCallback}
     * @param bleDevice target device to send the data
     * @param characteristicUUID characteristic to send, permission must be {@link android.bluetooth.BluetoothGattCharacteristic#PERMISSION_WRITE}
     * @param data information to send
     * @param writeDataCallback result of sending
     */
    public static void sendData(final BleDevice bleDevice, final ParcelUuid characteristicUUID, final String data, final BleWriteDataCallback writeDataCallback) {
        // Encoded with the platform default charset; a null string throws here, on the caller's
        // thread.
        sendData(bleDevice, characteristicUUID, data.getBytes(), writeDataCallback);
    }

    /**
     * send data to remote BLE server, device must be connected before<br>
     * execution is done async and returned via {@link BleWriteDataCallback}
     * @param bleDevice target device to send the data
     * @param characteristicUUID characteristic to send, permission must be {@link android.bluetooth.BluetoothGattCharacteristic#PERMISSION_WRITE}
     * @param data information to ssend
     * @param writeDataCallback result of sending
     */
    public static void sendData(final BleDevice bleDevice, final ParcelUuid characteristicUUID, final byte[] data, final BleWriteDataCallback writeDataCallback) {
        BleService.sendData(bleDevice, characteristicUUID, data, writeDataCallback);
    }

    /**
     * Disconnect from the BLE device, executed async
     *
     * @param connectionCallback is changed and returns data
     */
    public static void disconnect(final BleConnectionCallback connectionCallback) {
        // This also replaces the client's connection callback before disconnecting.
        BleService.disconnect(connectionCallback);
    }

    /**
     * Register additional Broadcast Receivers to the BleService
     *
     * @param receiver to get all Ble Client relevant states (see example {@link com.Renrivo.labs.blescanner_example.MainActivity})
     * @param intentFilter to fitler between intents - get instance via {@link BleCallback[BleIntentType].getIntentFilter()}
     */
    public static void registerBleReceiver(final BroadcastReceiver receiver, final IntentFilter intentFilter) {
        // The receiver is registered right away, even if binding fails later.
        BleService.registerBleReceiver(receiver, intentFilter);
    }

    /**
     * Enable the usage of LogService, to measure Ble activity<br>
     * invokes also the start<br>
     * If not set by user --> default log service config used, in this case you can disable it via destroyService()
     *
     * @param logServiceConfig for the LogService
     */
    public static void enableLogService(final LogServiceConfig logServiceConfig) {
        // Starts the log service now, and also on every later onStartCommand.
        BleService.enableLogService(logServiceConfig);
    }

    /**
     * Destroy all opened connections and close service<br>
     * call it e.g. in onDestroy
     */
    public static void destroyService() {
        // Unbinds and stops the service; a command sent later binds and creates it anew.
        BleService.destroyService();
    }

    /**
     * Get the applications ble scan status along with scan settings<br>
     * executed async
     *
     * @param getServiceStateCallback executed on connection with a ServiceState
     */
    public static void getServiceState(final GetServiceStateCallback getServiceStateCallback) {
        // The state and settings are read inside the bound service, so the callback always comes
        // asynchronously or after binding.
        BleService.getServiceState(getServiceStateCallback);
    }

    /**
     * All permissions needed from lib, simple return
     * @return array of permissions (Android Manifest Permission)
     */
    public static String[] getRequiredPermissions() {
        return BlePermission.getRequiredPermissions();
    }

    /**
     * check against all needed permissions from BleClient <br>
     * onRequestPermissionsResult needs a call to {@link BleServiceInterface####isBleClientPermissionResult}
     *
     * @return true if all are granted
     */
    public static boolean allPermissionGranted() {
        return BlePermission.allPermissionGranted();
    }

    /**
     * request the corresponding permissions via simply give required ones to requestPermission<br>
     * use {@link BlePermission####allPermissionGranted} first to make a decision to request or not (to reduce user action needed)<br>
     * onRequestPermissionsResult needs a call to {@link BleServiceInterface####isBleClientPermissionResult}
     *
     * @param activity where the permissions are used, result is returned per onRequestPermissionsResult here
     * @return true if every permission is granted, otherwise false (asynchrone call to activity via requestPermissions)
     */
    public static boolean requestPermissions(final Activity activity) {
        return BlePermission.requestPermissions(activity);
    }

    /**
     * Check if requestCode belongs to the permission group used by {@link BleServiceInterface####requestPermissions}<br>
     *
     * Simply call this function from {@link (Android Activity)onRequestPermissionsResult(int, String[], int[])}<br>
     * to decide if some action should be performed for this permission group
     *
     * @param requestCode sent from BleClient
     * @return true if it is the same as in {@link BlePermission####requestPermissions}
     */
    public static boolean isBleClientPermissionResult(final int requestCode) {
        // Pass the requestCode unchanged from onRequestPermissionsResult.
        return BlePermission.isBleClientPermissionResult(requestCode);
    }
}
