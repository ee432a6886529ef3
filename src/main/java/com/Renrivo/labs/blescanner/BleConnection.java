/*
 * Manages one BLE GATT client link on Android: it connects to a device, finds the service whose
 * UUID matches a configured scan filter, enables notifications on configured read characteristics,
 * and exchanges messages split into packets whose first byte marks start, middle, end or
 * single-packet message. Connecting runs from connectToGattServer through the
 * BluetoothGattCallback state and discovery events, with retry and timeout handlers, and ends in
 * closeGatt, which resets the shared counters and flags. Sending first negotiates an MTU through
 * requestMtu, then writes packets one at a time, each next packet started from the
 * write-completion event. Incoming notifications are buffered in currentReadData until an end
 * packet arrives, and events and errors go out through the connection callback, with a no-op
 * fallback when none is set.
 */
package com.Renrivo.labs.blescanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.BleWriteDataCallback;
import com.Renrivo.labs.blescanner.interfaces.CharacteristicWriteCallback;
import com.Renrivo.labs.blescanner.interfaces.RequestMtuCallback;
import com.Renrivo.labs.blescanner.log.LogService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Holds a single BluetoothGatt at a time in btServerGatt; a new connect replaces it and closeGatt
 * nulls it. Most handlers use the no-argument Handler constructor, so the object must be built on
 * a thread with a Looper, and their runnables run on that thread.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class BleConnection {

    /**
     * Bound explicitly to the main looper; connectGatt is posted here from the worker thread
     * started in connectToGattServer.
     */
    private final Handler connectHandler;
    /**
     * Bounds for the MTU asked for in sendData; the usable payload per packet is the granted MTU
     * minus 4 (3 bytes GATT header, 1 prefix byte).
     */
    private static final int MIN_MTU_SIZE = 24;
    private static final int MAX_MTU_SIZE = 500;
    /**
     * Largest message sendData accepts before splitting; a longer array is rejected with
     * DATA_TOO_BIG.
     */
    private static final int MAX_DATA_SIZE = 2048;
    /**
     * Prefix byte values opening each packet, written by createSendDataWithPrefix and read by
     * onCharacteristicChanged: 0 opens a multi-packet message, 2 continues it, 3 closes it, 1
     * carries a whole message in one packet.
     */
    private static final byte PREFIX_START_PCK = 0;
    private static final byte PREFIX_FOLLOWING_PCK = 2;
    private static final byte PREFIX_END_PCK = 3;
    private static final byte PREFIX_START_END_PCK = 1; // for small packages

    private final BleClient bleClient;
    private String TAG = "BleConnection";

    /**
     * Number of discoverServices attempts for the current connection; reset when the limit is
     * reached and in closeGatt.
     */
    private int discoveringCount = 0;
    /**
     * Connection attempt counter: each attempt raises it (from a negative value it jumps to 1),
     * successful discovery or closeGatt sets it to 0, and destroyCurrentGattConnection sets it to
     * -1. Only a positive value makes a failed or dropped link trigger a retry in
     * onConnectionStateChange.
     */
    private int connectingTryCount = 0;
    /**
     * Lock shared by closeGatt and setBtServerGatt, and handed out by getSyncGattObject so other
     * code can guard access to the same gatt.
     */
    private Object syncGattObject;
    private BluetoothGatt btServerGatt;
    /**
     * Set when a connect starts and cleared only in closeGatt, so it stays true while connected
     * and blocks a second connect meanwhile.
     */
    private boolean connectingToGattServer;
    private BleConnectionCallback connectionCallback;
    private CharacteristicWriteCallback characteristicWriteCallback;
    private RequestMtuCallback requestMtuCallback;
    /**
     * gattConnectingHandler holds the connect timeout, gattDisconnectingHandler the forced-close
     * fallback, sendDataHandler the 5000 ms per-packet write timeout, and sendPartOfDataHandler
     * posts the next packet.
     */
    private final Handler gattConnectingHandler = new Handler();
    private final Handler gattDisconnectingHandler = new Handler();
    private final Handler sendDataHandler = new Handler();
    private final Handler discoverServicesHandler = new Handler();
    private final Handler sendPartOfDataHandler = new Handler();
    /**
     * Payloads, prefix removed, of the multi-packet message received so far; cleared on a start
     * packet and after delivery on an end packet.
     */
    private final List<byte[]> currentReadData = new ArrayList<>();
    /**
     * Keeps destroyCurrentGattConnection from running twice while a disconnect is pending;
     * closeGatt clears it.
     */
    private boolean isDisconnecting;
    private boolean isConnecting;
    /**
     * Set when a start or single packet arrives, so onDataRead can log how long the whole message
     * took.
     */
    private long startTimeReadData;

    /**
     * Needs BleService.getContext() to be available, since the main looper for connectHandler is
     * taken from it.
     */
    BleConnection(BleClient bleClient) {
        this.bleClient = bleClient;
        connectHandler = new Handler(BleService.getContext().getMainLooper());

        syncGattObject = new Object();
        connectingToGattServer = false;
        setBtServerGatt(null);
    }

    BluetoothGatt getCurrentGatt() {
        return btServerGatt;
    }

    Object getSyncGattObject() {
        return syncGattObject;
    }

    /**
     * Appends blocks in list order into one array; an empty list gives an empty array.
     */
    private byte[] concatenateByteArrays(List<byte[]> blocks) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        for (byte[] b : blocks) {
            os.write(b, 0, b.length);
        }
        return os.toByteArray();
    }

    /**
     * Joins the buffered payloads and hands them to the byte-array overload, so single and
     * multi-packet messages reach the listener the same way.
     */
    private void onDataRead(BleDevice device, BluetoothGattCharacteristic readCharacteristic, List<byte[]> readData) {
        onDataRead(device, readCharacteristic, concatenateByteArrays(readData));
    }

    /**
     * Decodes the message with the platform default charset (new String(byte[])) and passes it as
     * text to onReadData; the log also shows the time since startTimeReadData.
     */
    private void onDataRead(BleDevice device, BluetoothGattCharacteristic readCharacteristic, byte[] readData) {
        String data =  new String(readData);
        LogService.addInfoToLogs(TAG, "all data READ; device: " + device.toString() + "data: " + data + ", durationRead: " + (System.currentTimeMillis() - startTimeReadData) + "ms, data-length: " + readCharacteristic.getValue().length);

        getConnectionCallback().onReadData(device, readCharacteristic, data);
    }

    /**
     * For the found service, turns on local notification delivery for each read characteristic the
     * settings list under that service UUID; UUIDs the service lacks are logged and skipped. Only
     * setCharacteristicNotification is called here; no descriptor is written in this method.
     */
    private void setGattReadCharacteristics(BluetoothGattService gattService, BluetoothGatt gatt) {
        List<ParcelUuid> gattReadCharacteristics = bleClient.getBleScanner().getSettings().getReadCharacteristics(gattService.getUuid());
        for (ParcelUuid readCharUUID : gattReadCharacteristics) {
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(readCharUUID.getUuid());
            if (gattCharacteristic != null) {
                gatt.setCharacteristicNotification(gattCharacteristic, true);
            }else{
                LogService.addWarningToLogs(TAG, "onServicesDiscovered, gatt read characteristic could not be found, uuid: " + readCharUUID.toString());
            }
        }
    }

    /**
     * Returns the registered callback, or a fresh no-op implementation when none is set, so every
     * call site can notify without a null check.
     */
    BleConnectionCallback getConnectionCallback() {
        if (connectionCallback != null) {
            return connectionCallback;
        }
        return new BleConnectionCallback() {
            @Override
            public void onConnecting(BleDevice bleDevice) {

            }

            @Override
            public void onConnected(BleDevice bleDevice) {

            }

            @Override
            public void onDisconnecting(BleDevice bleDevice) {

            }

            @Override
            public void onDisconnected(BleDevice bleDevice) {

            }

            @Override
            public void onReadData(BleDevice bleDevice, BluetoothGattCharacteristic readCharacteristic, String readData) {

            }

            @Override
            public void onBleError(BleErrorType bleErrorType, BleErrorInfo errorCode, Exception exception) {

            }
        };
    }

    /**
     * Receives connection, discovery, notification, write and MTU events for the gatt opened in
     * connectToGattServer, delivered by the Bluetooth stack.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            BleDevice bleDevice = new BleDevice(gatt);

            // Only the transitional states are forwarded here; CONNECTED and DISCONNECTED are
            // handled by the branches below.
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTING:
                    getConnectionCallback().onConnecting(bleDevice);
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    getConnectionCallback().onDisconnecting(bleDevice);
                    break;
            }

            LogService.addInfoToLogs(TAG, "BluetoothGattCallback - onConnectionStateChange, status: " + status + ", newState: " + newState);

            // A drop or any non-success status counts as a failed attempt while connectingTryCount
            // is positive. Example starting from 0 or -1: the first attempt sets the count to 1;
            // failures at 1 and 2 retry, and the failure at 3 reports BLE_CONNECT_ERROR, closes
            // the gatt and re-enables the adapter, so at most three attempts are made.
            if (connectingTryCount > 0 && (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS)) {

                LogService.addWarningToLogs(TAG, "status != BluetoothGatt.GATT_SUCCESS: " + status + ", newState: " + newState + ", connectingTryCount = " + connectingTryCount);

                if (connectingTryCount < 3) {
                    // The device is read before close so the retry can open a fresh gatt for it.
                    // The retry calls the BluetoothDevice overload directly, so
                    // connectingToGattServer stays set and the timeout armed by the first attempt
                    // keeps running across retries.
                    BluetoothDevice retryDevice = gatt.getDevice();
                    gatt.close();
                    connectToGattServer(retryDevice); // try again
                } else {
                    getConnectionCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.GATT_ERROR, null);
                    closeGatt();
                    // restart bluetooth adapter
                    bleClient.getBleScanner().reEnableBluetoothAdapter();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect while connectingTryCount is 0 or below, such as after
                // destroyCurrentGattConnection or after successful discovery, just releases the
                // gatt and reports onDisconnected.
                closeGatt();
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {

                if (gatt != null) {
                    // Discovery starts 100 ms after the link is up; attempts are capped by
                    // BleScanSettings.MAX_TRY_COUNT_DISCOVERING_SERVICES.
                    discoverServices(gatt, BleScanSettings.MAX_TRY_COUNT_DISCOVERING_SERVICES, 100);
                }
            }

        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            LogService.addInfoToLogs(TAG, "BluetoothGattCallback - onServicesDiscovered: " + status);

            if (gatt != null) {
                // Success means the target service, identified by scan filter UUIDs, is in the
                // discovered list; the status argument is only logged.
                BluetoothGattService service = findService(gatt);

                if (service != null) {
                    // Cancels the connect timeout since the connection is complete;
                    // connectingTryCount is reset below so a later disconnect closes the gatt
                    // instead of retrying.
                    gattConnectingHandler.removeCallbacksAndMessages(null);

                    BleDevice bleDevice = new BleDevice(gatt);
                    setGattReadCharacteristics(service, gatt);

                    connectingTryCount = 0;
                    getConnectionCallback().onConnected(bleDevice);
                } else {
                    LogService.addWarningToLogs(TAG, "onServicesDiscovered --> service not found, discoveringCount: " + discoveringCount);
                    // Retries discovery after 500 ms; once discoveringCount reaches the limit,
                    // discoverServices disconnects instead and the retry path in
                    // onConnectionStateChange takes over.
                    discoverServices(gatt, BleScanSettings.MAX_TRY_COUNT_DISCOVERING_SERVICES, 500);
                }
            } else {
                LogService.addWarningToLogs(TAG, "sendOpenDoorCharacteristic failed!: discoveringCount = " + discoveringCount);
                getConnectionCallback().onBleError(BleErrorType.DISCOVER_SERVICES_ERROR, BleErrorInfo.NO_BLE_GATT, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            try {
                if (gatt == null) {
                    LogService.addWarningToLogs(TAG, "onCharacteristicChanged, no gatt");
                    getConnectionCallback().onBleError(BleErrorType.READ_DATA_ERROR, BleErrorInfo.NO_BLE_GATT, null);
                } else {
                    BleDevice bleDevice = new BleDevice(gatt);
                    if (characteristic == null) {
                        LogService.addWarningToLogs(TAG, "onCharacteristicChanged, no characteristic, bleDevice = " + bleDevice.toString());
                        getConnectionCallback().onBleError(BleErrorType.READ_DATA_ERROR, BleErrorInfo.NO_CHARACTERISTIC, null);
                    } else {
                        // Each notification carries one packet: byte 0 is the prefix, the rest is
                        // payload. An empty value is ignored, and so is any prefix outside the
                        // four known values.
                        byte[] readDataBytes = characteristic.getValue();
                        if (readDataBytes.length > 0) {
                            byte prefixByte = readDataBytes[0];
                            byte[] realData = Arrays.copyOfRange(readDataBytes, 1, readDataBytes.length);

                            Log.d(TAG, "read, prefixByte: " + prefixByte);

                            // Example: a 1000-byte message sent in 496-byte packets arrives as
                            // prefix 0 with 496 bytes, prefix 2 with 496 bytes and prefix 3 with 8
                            // bytes, and onDataRead then gets the 1000 joined bytes. A message
                            // that fits one packet arrives with prefix 1 and is delivered at once
                            // without touching the buffer.
                            if (prefixByte == PREFIX_START_END_PCK) {
                                startTimeReadData = System.currentTimeMillis();
                                onDataRead(bleDevice, characteristic, realData);
                            } else if (prefixByte == PREFIX_START_PCK) {
                                startTimeReadData = System.currentTimeMillis();
                                currentReadData.clear();
                                currentReadData.add(realData);
                            } else if (prefixByte == PREFIX_FOLLOWING_PCK) {

                                currentReadData.add(realData);
                            } else if (prefixByte == PREFIX_END_PCK) {
                                currentReadData.add(realData);

                                // all data read
                                onDataRead(bleDevice, characteristic, currentReadData);
                                // Cleared after delivery so payloads of the next message are not
                                // appended to this one.
                                currentReadData.clear();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception while splitting or delivering is reported as READ_DATA_ERROR
                // instead of escaping into the Bluetooth stack.
                LogService.addErrorToLogs(TAG, "onCharacteristicChanged, readData error", ex.getMessage());
                getConnectionCallback().onBleError(BleErrorType.READ_DATA_ERROR, BleErrorInfo.EXCEPTION, ex);
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead status: " + status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);

            LogService.addInfoToLogs(TAG, "onCharacteristicWrite: size: " + ((characteristic != null) ? characteristic.getValue().length : 0) + ", status: " + status);

            // The pending callback is a one-shot set by sendPartOfData. It is copied and cleared
            // before being called, so the code it runs can install the callback for the next
            // packet without that being wiped afterwards.
            if (characteristicWriteCallback != null) {
                CharacteristicWriteCallback writeCallback = characteristicWriteCallback;
                characteristicWriteCallback = null; // Reset immediate after one write-process
                writeCallback.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            LogService.addInfoToLogs(TAG, "onMtuChanged, mtu = " + mtu + ", status = " + status + "requestMtuCallback set: " + (requestMtuCallback != null));
            // Hands the granted mtu to the send started in sendData; the status is not checked
            // before the data goes out.
            if (requestMtuCallback != null) {
                requestMtuCallback.onMtuChanged(gatt, mtu, status);
                requestMtuCallback = null; // Reset immediate after one read/write-process
            }
        }
    };

    /**
     * When discoveringCount reaches maxDiscoveringCount, the count is reset and connectingTryCount
     * set to 1 before disconnecting, so the resulting DISCONNECTED event goes through the retry
     * branch of onConnectionStateChange and reconnects. Otherwise Util.sleep pauses the calling
     * thread, a GATT callback thread at both call sites, for sleepTime ms before the next
     * discovery request.
     */
    private void discoverServices(final BluetoothGatt gatt, int maxDiscoveringCount, int sleepTime) {

        if (discoveringCount >= maxDiscoveringCount) {
            connectingTryCount = 1;
            discoveringCount = 0;
            disconnectFromGattServer(gatt);
        } else {
            discoveringCount++;

            Util.sleep(sleepTime);
            gatt.discoverServices();
        }

    }

    Handler handler = new Handler();

    /**
     * Sends one message to characteristicUUID in the matching service. Input checks come first and
     * each failure is reported once through writeDataCallback; the writes begin only after the MTU
     * exchange completes in onMtuChanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void sendData(final BleDevice bleDevice, final UUID characteristicUUID, final byte[] data, final BleWriteDataCallback writeDataCallback) {

        if (data == null) {
            if (writeDataCallback != null) {
                writeDataCallback.onSendResult(BleSendResultType.NO_DATA);
            }
            return;
        }

        if (data.length > MAX_DATA_SIZE) {
            if (writeDataCallback != null) {
                writeDataCallback.onSendResult(BleSendResultType.DATA_TOO_BIG);
            }
            return;
        }

        // Example: 100 bytes of data asks for an MTU of 104; 10 bytes gives 14, raised to 24
        // below; 2048 bytes gives 2052, cut to 500.
        int mtuSizeToRequest = data.length + 4; // data-length plus 4 bytes because: GATT-headerLength = 3 + prefixByte = 1
        if (mtuSizeToRequest > MAX_MTU_SIZE) {
            mtuSizeToRequest = MAX_MTU_SIZE;
        }

        if (mtuSizeToRequest < MIN_MTU_SIZE) { // request at least MIN_MTU_SIZE, regardless of the real data-length
            mtuSizeToRequest = MIN_MTU_SIZE;
        }

        if (bleDevice == null) {
            if (writeDataCallback != null) {
                writeDataCallback.onSendResult(BleSendResultType.NO_BLE_DEVICE);
            }
            return;
        }

        if (bleDevice.getBtGatt() == null) {
            if (writeDataCallback != null) {
                writeDataCallback.onSendResult(BleSendResultType.NO_BLE_GATT);
            }
            return;
        }

        try {

            BluetoothGattService Service = findService(bleDevice.getBtGatt());
            if (Service == null) {
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(BleSendResultType.GATT_SERVICE_NOT_FOUND);
                }
                return;
            }

            final BluetoothGattCharacteristic characteristic = Service.getCharacteristic(characteristicUUID);

            if (characteristic == null) {
                LogService.addWarningToLogs(TAG, "sendOpenDoorCharacteristic: char not found!");
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(BleSendResultType.CHARACTERISTIC_NOT_FOUND);
                }
                return;
            }

            // Installed before requestMtu because onMtuChanged may arrive right after the request.
            // The per-packet payload is the granted mtu minus 4, so an MTU of 500 yields 496-byte
            // packets and a 1000-byte message goes out in three packets.
            requestMtuCallback = new RequestMtuCallback() {
                @Override
                public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                    sendPartOfData(bleDevice, characteristic, data, data, mtu - 4, 0, System.currentTimeMillis(), writeDataCallback);
                }
            };

            // A false result is logged and reported to the caller as a send error.
            boolean reqMtuResult = bleDevice.getBtGatt().requestMtu(mtuSizeToRequest);
            if (!reqMtuResult) {
                LogService.addInfoToLogs(TAG, "bleDevice.getBtGatt().requestMtu(" + mtuSizeToRequest + ") failed.... reqMtuResult = " + reqMtuResult);
                // Cleared so no send is started from onMtuChanged for a request already reported
                // as failed.
                requestMtuCallback = null;
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(BleSendResultType.SEND_ERROR);
                }
            }
        } catch (Exception ex) {
            LogService.addErrorToLogs(TAG, "sendCharacteristic error", ex.getMessage());
            if (writeDataCallback != null) {
                writeDataCallback.onSendResult(BleSendResultType.EXCEPTION);
            }
        }
    }

    /**
     * Writes one packet and chains the next from the write-completion event: data is the part not
     * yet sent, completeData the whole message kept for the final log, pckNumber the index of this
     * packet. Each packet gets its own 5000 ms timeout, and the continuation and final OK are
     * issued inside the writeDataCallback != null branch, so both depend on a callback being
     * given.
     */
    private void sendPartOfData(final BleDevice bleDevice, final BluetoothGattCharacteristic characteristic, final byte[] completeData, final byte[] data, final int dataLengthPerPacket, final int pckNumber, final long startTime, final BleWriteDataCallback writeDataCallback) {

        byte[] dataToSendPrefix = createSendDataWithPrefix(data, dataLengthPerPacket, pckNumber);
        characteristic.setValue(dataToSendPrefix);
        // Uses write without response; the next packet is started from onCharacteristicWrite, and
        // if that event never comes the 5000 ms timeout reports TIMEOUT.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        characteristicWriteCallback = new CharacteristicWriteCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {

                // Cancels this packet's timeout as soon as the stack reports the write.
                sendDataHandler.removeCallbacksAndMessages(null); // remove old handler callbacks, if existing

                if (writeDataCallback != null) {

                    final BleSendResultType resultType = status == BluetoothGatt.GATT_SUCCESS ? BleSendResultType.OK : BleSendResultType.SEND_ERROR;
                    if (resultType != BleSendResultType.OK) {
                        LogService.addWarningToLogs(TAG, "writeDataCallback.onSendResult() failed status: " + status + ", pckNumber: " + pckNumber + ", dataLengthPerPacket: " + dataLengthPerPacket + ", durationExec: " + (System.currentTimeMillis() - startTime) + "ms, value: " + characteristic.getValue());
                        writeDataCallback.onSendResult(resultType);
                    } else {
                        // keep sending next part of data
                        sendPartOfDataHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                        // Runs from a zero-delay post, so the next write starts after the current
                        // Bluetooth callback has returned. Example: with 504 bytes in data and 496
                        // per packet, newDataLength is 8, so the last 8 bytes go out as the next
                        // packet with the end prefix.
                        int newDataLength = data.length - dataLengthPerPacket;

                        if (newDataLength > 0) {
                            byte[] newData = Arrays.copyOfRange(data, dataLengthPerPacket, data.length); // minimum 0 on second parameter!
                            sendPartOfData(bleDevice, characteristic, completeData, newData, dataLengthPerPacket, pckNumber + 1, startTime, writeDataCallback);
                        } else {
                                    LogService.addInfoToLogs(TAG, "all data written; status: " + status + ", pckNumber: " + pckNumber + ", dataLengthPerPacket: " + dataLengthPerPacket + ", durationExec: " + (System.currentTimeMillis() - startTime) + "ms, datalength: " + completeData.length);
                            // Reports OK once, after the packet holding the last bytes has been
                            // confirmed.
                            writeDataCallback.onSendResult(resultType);
                        }

                            }
                        }, 0);
                    }
                }
            }
        };

        // Only one timeout is pending at a time; the old one is dropped before arming the one for
        // this packet.
        sendDataHandler.removeCallbacksAndMessages(null); // remove old handler callbacks, if existing

        // If no write confirmation arrives within 5000 ms, the pending write callback is dropped
        // and TIMEOUT is reported; a false return from writeCharacteristic is only logged, so that
        // case also ends here.
        sendDataHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogService.addWarningToLogs(TAG, "send data timeout after 5000 ms");
                characteristicWriteCallback = null;
                if (writeDataCallback != null) {
                    writeDataCallback.onSendResult(BleSendResultType.TIMEOUT);
                }
            }
        }, 5000);


        try {
            boolean writeCharacteristicResult = bleDevice.getBtGatt().writeCharacteristic(characteristic);
            if (!writeCharacteristicResult) {
                LogService.addWarningToLogs(TAG, "bleDevice.getBtGatt().writeCharacteristic result: " + writeCharacteristicResult);
            }
        } catch (Exception ex) {
            LogService.addErrorToLogs(TAG, "bleDevice.getBtGatt().writeCharacteristic error", ex.getMessage());

            // Both the pending callback and the timeout are removed so EXCEPTION is the only
            // result reported.
            characteristicWriteCallback = null;
            sendDataHandler.removeCallbacksAndMessages(null); // remove old handler callbacks, if existing
            if (writeDataCallback != null) {
                writeDataCallback.onSendResult(BleSendResultType.EXCEPTION);
            }
        }
    }

    /**
     * Builds one packet: a prefix byte followed by at most dataLengthPerPacket bytes from the
     * front of dataToSend. The prefix depends on whether the rest fits and whether this is the
     * first packet: first and last gives 1, first of several 0, middle 2, last of several 3.
     * Example: 8 bytes left, 496 per packet, pckNumber 2 gives a 9-byte packet starting with 3; an
     * empty array gives a single 1-byte packet with prefix 1.
     */
    private byte[] createSendDataWithPrefix(byte[] dataToSend, int dataLengthPerPacket, int pckNumber) {
        byte[] prefixByte = new byte[1];
        byte[] dataPck = Arrays.copyOfRange(dataToSend, 0, dataToSend.length < dataLengthPerPacket ? dataToSend.length : dataLengthPerPacket);

        byte[] sendDataWithPrefix = new byte[prefixByte.length + dataPck.length];

        if (dataToSend.length <= dataLengthPerPacket) { // last or only packet
            prefixByte[0] = (pckNumber > 0) ? PREFIX_END_PCK : PREFIX_START_END_PCK;
        } else {
            prefixByte[0] = (pckNumber > 0) ? PREFIX_FOLLOWING_PCK : PREFIX_START_PCK;
        }

        System.arraycopy(prefixByte, 0, sendDataWithPrefix, 0, prefixByte.length);

        // data part
        System.arraycopy(dataPck, 0, sendDataWithPrefix, prefixByte.length, dataPck.length);

        return sendDataWithPrefix;
    }

    /**
     * Returns the first discovered service whose UUID, compared as lowercase strings, equals the
     * service UUID of any configured scan filter; filters without a service UUID are skipped. A
     * null gatt or service list returns null, and a miss logs every UUID seen.
     */
    private BluetoothGattService findService(BluetoothGatt gatt) {

        String logText = "list: ";

        if (gatt == null) {
            return null;
        }

        List<BluetoothGattService> serviceList = gatt.getServices();

        if (serviceList == null) {
            return null;
        }

        for (BluetoothGattService gattService : serviceList) {

            if (gattService != null) {
                logText += (gattService.getUuid().toString() + ", ");
            }

            List<ScanFilter> filters = bleClient.getBleScanner().getSettings().getScanFilterList();
            for (ScanFilter filter : filters) {
                ParcelUuid parcelUuid = filter.getServiceUuid();

                if (parcelUuid != null) {
                    if (gattService.getUuid().toString().toLowerCase().equals(parcelUuid.toString().toLowerCase())) {
                        return gattService;
                    }
                }
            }
        }

        LogService.addWarningToLogs(TAG, "findService: service not found!: " + logText);
        return null;
    }

    /**
     * Tears down the current link. connectingTryCount is set to -1 first so the disconnect this
     * causes is not treated as a failed attempt to retry, and pending timeouts are cancelled so
     * none fires during teardown. With no gatt, listeners still get onDisconnected(null).
     */
    void destroyCurrentGattConnection(boolean closeConnection, boolean clearHandlerAndQueue) {

        connectingTryCount = -1;

        // remove handler callbacks, if existing
        sendDataHandler.removeCallbacksAndMessages(null);
        gattConnectingHandler.removeCallbacksAndMessages(null);
        gattDisconnectingHandler.removeCallbacksAndMessages(null);

        if (btServerGatt == null) {
            LogService.addWarningToLogs(TAG, "destroyCurrentGattConnection not executed because no gatt");
            getConnectionCallback().onDisconnected(null);
            return;
        }

        if (isDisconnecting) {
            LogService.addWarningToLogs(TAG, "destroyCurrentGattConnection already disconnecting");
            return;
        }

        isDisconnecting = true;
        BluetoothDevice connectedDevice = btServerGatt.getDevice();
        boolean isConnected = (connectedDevice != null) && isConnected(connectedDevice.getAddress());
        // A connected gatt is disconnected and normally closed from the DISCONNECTED event, whose
        // closeGatt also cancels the 5000 ms fallback below; if that event never comes, the
        // fallback closes the gatt itself.
        if (isConnected) { // disconnect only if connected, otherwise close directly

            LogService.addInfoToLogs(TAG, "btServerGatt.disconnect()..., connected device = " + connectedDevice.getAddress());
            gattDisconnectingHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogService.addWarningToLogs(TAG, "disconnectingTimeout --> force closing gatt");
                    closeGatt(); // force closing gatt
                }
            }, 5000);

            try {
            btServerGatt.disconnect();
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "gatt.disconnect() error", e.getMessage());
                getConnectionCallback().onBleError(BleErrorType.GATT_DISCONNECT_ERROR, BleErrorInfo.EXCEPTION, e);
            }
        } else {
            LogService.addWarningToLogs(TAG, "closeGatt directly..., no connected devices");
            closeGatt(); // close directly if no current connection
        }
    }

    /**
     * Treats the device as connected only when its address appears in BluetoothManager's connected
     * list for the GATT_SERVER profile; a null address, a missing manager or any exception yields
     * false.
     */
    private boolean isConnected(String address) {
        try {
            if (address == null) {
                LogService.addWarningToLogs(TAG, "check isConnected --> no address");
                return false;
            }

            BluetoothManager btManager = bleClient.getBleCore().getBtManager();
            if (btManager != null) {

                LogService.addInfoToLogs(TAG, "check isConnected --> address: " + address);
                List<BluetoothDevice> devices = btManager.getConnectedDevices(BluetoothProfile.GATT_SERVER);

                for (BluetoothDevice gattDevice : devices) {
                    if (gattDevice.getAddress().equals(address)) {
                        return true;
                    }
                }

                return false;
            }

            LogService.addWarningToLogs(TAG, "check isConnected --> no ble manager");
            return false;
        } catch (Exception ex) {
            LogService.addErrorToLogs(TAG, "check isConnected --> address: " + address, ex.getMessage());
            return false;
        }
    }

    /**
     * Releases the gatt and returns the object to idle: timers cancelled, counters at 0,
     * isDisconnecting and connectingToGattServer cleared, so a new connect is allowed. Runs under
     * syncGattObject, the lock setBtServerGatt also takes; a second call finds btServerGatt null
     * and returns early.
     */
    private void closeGatt() {

        synchronized (syncGattObject) {

            if (btServerGatt == null) {
                LogService.addWarningToLogs(TAG, "closeGatt() --> no gatt");
                return;
            }

            LogService.addInfoToLogs(TAG, "closeGatt() starts...");

            // remove handler callbacks, if existing
            sendDataHandler.removeCallbacksAndMessages(null);
            gattConnectingHandler.removeCallbacksAndMessages(null);
            gattDisconnectingHandler.removeCallbacksAndMessages(null);
            discoveringCount = 0;
            connectingTryCount = 0;

            try {
            btServerGatt.close();
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "gatt.close() error", e.getMessage());
                getConnectionCallback().onBleError(BleErrorType.GATT_CLOSE_ERROR, BleErrorInfo.EXCEPTION, e);
            }

            // The BleDevice is built before the field is nulled so onDisconnected still gets the
            // device that was closed; it is reported even when close() threw.
            BleDevice bleDevice = new BleDevice(btServerGatt);
            btServerGatt = null;

            isDisconnecting = false;
            connectingToGattServer = false;

            LogService.addInfoToLogs(TAG, "closeGatt() --> gatt fully disconnected");

            getConnectionCallback().onDisconnected(bleDevice);
        }
    }

    /**
     * Entry point for connecting: rejects a missing device, refuses while a connect or connection
     * is active, and arms the connect timeout from the settings before starting the attempt.
     * Successful service discovery or closeGatt cancels that timeout; if it fires, it reports
     * CONNECTION_TIMEOUT and tears the link down.
     */
    boolean connectToGattServer(BleDevice bleDevice) {

        if (bleDevice == null || bleDevice.getDevice() == null) {
            getConnectionCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.NO_BLE_DEVICE, null);
            return false;
        }

        if (connectingToGattServer) {
            LogService.addInfoToLogs(TAG, "connectToGattServer() already connecting...");
            return false;
        }
        connectingToGattServer = true;

        int connectingTimeout = bleClient.getBleScanner().getSettings().getConnectingTimeoutMs();
        gattConnectingHandler.removeCallbacksAndMessages(null);
        gattConnectingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogService.addWarningToLogs(TAG, "connecting timeout after " + connectingTimeout + " ms");
                getConnectionCallback().onBleError(BleErrorType.BLE_CONNECT_ERROR, BleErrorInfo.CONNECTION_TIMEOUT, null);

                destroyCurrentGattConnection(true, true);
            }
        }, connectingTimeout);

        return connectToGattServer(bleDevice.getDevice());
    }

    /**
     * Returns true as soon as the worker thread starts, so the result says nothing about whether
     * the link comes up; outcomes arrive via mGattCallback. The thread stops scanning, waits 100
     * ms, cancels adapter discovery, counts the attempt and posts connectGatt with autoConnect
     * false to the main looper after 10 ms, storing the new gatt in btServerGatt.
     */
    boolean connectToGattServer(final BluetoothDevice btDevice) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                bleClient.getBleScanner().innerStopScan(4);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                LogService.addInfoToLogs(TAG, "btDevice.connectGatt()... isDiscovering: " + bleClient.getBleCore().getBtAdapter().isDiscovering() + ", cancelDiscovery...");
                bleClient.getBleCore().getBtAdapter().cancelDiscovery();
                LogService.addInfoToLogs(TAG, "cancelDiscovery executed: isDiscovering: " + bleClient.getBleCore().getBtAdapter().isDiscovering());

                try {
                    LogService.addInfoToLogs(TAG, "btDevice.connectGatt()...");
                    connectingTryCount = (connectingTryCount < 0) ? 1 : connectingTryCount + 1;

                    connectHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BluetoothGatt gatt = btDevice.connectGatt(BleClient.getContext(), false, mGattCallback);
                            setBtServerGatt(gatt);
                        }
                    }, 10);
                } catch (Exception ex) {
                    LogService.addErrorToLogs(TAG, "connectGatt error: ", ex.getMessage());
                    getConnectionCallback().onBleError(BleErrorType.GATT_CONNECT_ERROR, BleErrorInfo.EXCEPTION, null);
                    destroyCurrentGattConnection(true, true);
                }
            }
        });

        thread.start();
        return true;
    }

    /**
     * True from the start of connectToGattServer(BleDevice) until closeGatt runs, covering both
     * connecting and connected.
     */
    boolean isConnectingOrConnectedToGattServer() {
        return connectingToGattServer;
    }

    /**
     * Only requests a disconnect; the gatt is closed, or reconnected on the retry path, from
     * onConnectionStateChange when the DISCONNECTED event arrives.
     */
    void disconnectFromGattServer(BluetoothGatt gatt) {
        if (gatt == null) {
            getConnectionCallback().onBleError(BleErrorType.GATT_DISCONNECT_ERROR, BleErrorInfo.NO_BLE_GATT, null);
            return;
        }

        try {
            gatt.disconnect();
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "gatt.disconnect() error", e.getMessage());
            getConnectionCallback().onBleError(BleErrorType.GATT_DISCONNECT_ERROR, BleErrorInfo.EXCEPTION, e);
        }
    }

    /**
     * Writes the field under syncGattObject so it cannot change in the middle of closeGatt.
     */
    private void setBtServerGatt(BluetoothGatt BtServerGatt) {

        synchronized (syncGattObject) {
            this.btServerGatt = BtServerGatt;
        }
    }

    void setConnectionCallback(BleConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }
}
