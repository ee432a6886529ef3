/*
 * Hosts a GATT server through which the phone exchanges JSON commands and results with one
 * connected BLE client, keeping the shared connection state in public fields of the SlitteActivity
 * singleton. initialize opens the server and adds one service. A client that writes the
 * notification descriptor has its device and characteristic recorded, and sendCommand needs these
 * before it can notify. Outgoing commands are serialized with Gson and split into prefixed
 * packets; incoming writes are parsed as BleResult and routed to the matching activity callback.
 * Connection changes and stopping are reported through scanBleCallback.
 */
package com.Renrivo.android.slitte.Ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.Renrivo.android.chayns.calls.data.Ble;
import com.Renrivo.android.chayns.calls.data.BleCommand;
import com.Renrivo.android.chayns.calls.data.BleResult;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.google.gson.Gson;

import com.google.gson.JsonParseException;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BLEServer {

	private static final String TAG = BLEServer.class.getSimpleName();
	private BluetoothManager mBluetoothManager;
	private boolean bleConnected;
	/**
	 * Maximum number of message bytes placed in each notification packet; packets after the first
	 * add a one-byte prefix on top, for 20 bytes.
	 */
	private static final int PACKET_SIZE = 19;

	private int size = 0;

	BluetoothGattService service;
	private BluetoothGattServer mBluetoothGattServer;

	private WifiManager wifiManager;

	private int wifiState;
	private List<ScanResult> results;
	private String connectedSsid;
	public int BleStatus_2;
	/**
	 * The first character of each notification tells the client how to join it: 0 starts a
	 * multi-packet message, 2 continues it, 3 ends it, and 1 marks a message that fits in one
	 * packet.
	 */
	private static final String PREFIX_START_PCK = "0";
	private static final String PREFIX_FOLLOWING_PCK = "2";
	private static final String PREFIX_END_PCK = "3";
	private static final String PREFIX_START_END_PCK = "1";

	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * Sends a SCAN_WIFI command; results arrive later as client writes, handled in
	 * onCharacteristicWriteRequest and passed on to scanWifiCallback.
	 */
	public void bleWifiScan(Callback<Object> callback) {
		scanWifi();
	}

	/**
	 * Sends a CONNECT_WIFI command with the given settings; the client's status answer goes to
	 * connectWifiBleCallback.
	 */
	public void bleConnectWifi(String ssid, int security, String key, String username, String password, Callback<Integer> callback) {
		connectToWifi(ssid, security, key, username, password);
	}

	/**
	 * Returns false when no BluetoothManager or adapter can be obtained. The manager is cached
	 * across calls, while the adapter is fetched again and the GATT server reopened on each call.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager)SlitteApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		} else {
			addDefinedGattServerServices();
			return true;
		}
	}

	/**
	 * Does nothing unless initialize has obtained a manager.
	 */
	public void stopGattServer() {
		if (mBluetoothManager != null) {
			BleCommand bleCommand = new BleCommand(Ble.BleCommands.DISCONNECT_BLE.getValue());

			Gson gson = new Gson();

			String json = gson.toJson(bleCommand);

			// Sent before the server is closed, because sendCommand needs an open server to notify
			// the client.
			sendCommand(json);

			if (SlitteActivity.getInstance().scanBleCallback != null) {
				SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.STOPPED.getValue());
			}

			SlitteActivity.getInstance().bleConnectionStatus = Ble.BleStatus.STOPPED.getValue();

			if (mBluetoothGattServer != null) {
				mBluetoothGattServer.close();
				mBluetoothGattServer = null;
			}

		}
	}

	/**
	 * Requires initialize to have set mBluetoothManager. Skipped below API 18 or when no service
	 * UUID is configured; otherwise any previous server is closed before a new one is opened, so
	 * repeated calls keep a single open server.
	 */
	public void addDefinedGattServerServices() {

		if (Build.VERSION.SDK_INT >= 18 && SlitteApp.bleServiceUuid() != null) {
			if (mBluetoothGattServer != null) {
				mBluetoothGattServer.close();
			}
			mBluetoothGattServer = mBluetoothManager.openGattServer(SlitteApp.getAppContext(), mGattServerCallback);

			service = new BluetoothGattService(UUID.fromString("E20A39F4-73F5-4BC4-A12F-17D1AD07A961"), BluetoothGattService.SERVICE_TYPE_PRIMARY);

			BluetoothGattCharacteristic commandCharacteristic = new BluetoothGattCharacteristic(UUID.fromString("08590F7E-DB05-467E-8757-72F6FAEB13D4"),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

			BluetoothGattCharacteristic resultCharacteristic = new BluetoothGattCharacteristic(UUID.fromString("86c86302-fc10-1399-df43-fceb24618252"),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);

			// UUID 0x2902 is the standard client characteristic configuration descriptor. A client
			// writes it to subscribe to notifications, and onDescriptorWriteRequest treats that
			// write as the connection event.
			BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			commandCharacteristic.addDescriptor(descriptor);

			// Only the command characteristic, together with its descriptor, is added to the
			// service.
			service.addCharacteristic(commandCharacteristic);

			mBluetoothGattServer.addService(service);
			Log.d("HELLO", "Created our own GATT server.\r\n");
		}
	}

	public void sendCommand(String data) {
		// Without an open server the message is dropped and STOPPED is reported; without a
		// subscribed characteristic it is dropped silently.
		if (mBluetoothGattServer == null) {
			if (SlitteActivity.getInstance().scanBleCallback != null) {
				SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.STOPPED.getValue());
			}
		} else if (SlitteActivity.getInstance().bleCharacteristic != null) {
			// The length is measured before the prefix is added, so a message of up to 18 bytes
			// becomes at most 19 bytes with the 1 prefix and goes out as a single notification.
			if (data.getBytes().length < PACKET_SIZE) {
				data = PREFIX_START_END_PCK + data;

				SlitteActivity.getInstance().bleCharacteristic.setValue(data.getBytes());
				mBluetoothGattServer.notifyCharacteristicChanged(SlitteActivity.getInstance().bleDevice, SlitteActivity.getInstance().bleCharacteristic, false);
			} else {
				// The 0 start marker goes into the data itself, so it counts toward the first
				// packet's 19 bytes and that packet gets no further prefix.
				data = PREFIX_START_PCK + data;
				byte[] dataBytes = data.getBytes();
				// Example: 40 bytes gives 40 / 19 + 1 = 3 packets. They cover bytes 0-18, 19-37
				// and 38-39 and carry no prefix, the prefix 2 and the prefix 3.
				int noOfPackets = (dataBytes.length / PACKET_SIZE) + 1;

				for (int i = 0; i < noOfPackets; i++) {
					int lastIndex;
					// Limits the end of the last packet to the array length.
					if ((i * PACKET_SIZE) + PACKET_SIZE > dataBytes.length) {
						lastIndex = dataBytes.length;
					} else {
						lastIndex = (i * PACKET_SIZE) + PACKET_SIZE;
					}
					String tempString;

					if (i > 0) {
						if (i == noOfPackets - 1) {
							tempString = PREFIX_END_PCK;
						} else {
							tempString = PREFIX_FOLLOWING_PCK;
						}
					} else {
						tempString = "";
					}

					byte[] chunk = Arrays.copyOfRange(dataBytes, i * PACKET_SIZE, lastIndex);
					byte[] prefix = tempString.getBytes();
					byte[] packet = Arrays.copyOf(prefix, prefix.length + chunk.length);
					System.arraycopy(chunk, 0, packet, prefix.length, chunk.length);

					SlitteActivity.getInstance().bleCharacteristic.setValue(packet);
					mBluetoothGattServer.notifyCharacteristicChanged(SlitteActivity.getInstance().bleDevice, SlitteActivity.getInstance().bleCharacteristic, false);

					try {
						// Spaces packets 200 ms apart and blocks the calling thread for that time
						// after each packet.
						Thread.sleep(200);
					} catch (Exception e) {
						Log.d(TAG, e.getMessage());
					}
				}

			}

		}
	}

	public void scanWifi() {
		// A null bleCharacteristic means no client has subscribed, so DISCONNECTED is reported
		// instead of sending.
		if (SlitteActivity.getInstance().bleCharacteristic != null) {
			BleCommand bleCommand = new BleCommand(Ble.BleCommands.SCAN_WIFI.getValue());

			Gson gson = new Gson();

			String json = gson.toJson(bleCommand);

			sendCommand(json);
		} else {
			if (SlitteActivity.getInstance().scanBleCallback != null) {
				SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.DISCONNECTED.getValue());
			}
		}
	}

	private void connectToWifi(String ssid, int security, String key, String username, String password) {

		BleCommand bleCommand = new BleCommand(Ble.BleCommands.CONNECT_WIFI.getValue());

		bleCommand.setWifiConfiguration(new BleCommand.WifiConfiguration(ssid, security, key, username, password));

		Gson gson = new Gson();

		String json = gson.toJson(bleCommand);

		sendCommand(json);

	}

	/**
	 * Receives server events and keeps SlitteActivity's connection fields and callbacks in step
	 * with the client.
	 */
	private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
		@Override
		public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
			Log.d("HELLO", "Our gatt server connection state changed, new state ");

			Log.d("HELLO", Integer.toString(newState));

			// Acts only on an actual state change. DISCONNECTED is reported only if a client
			// subscribed since the last disconnect, as bleConnected tracks.
			if (SlitteActivity.getInstance().bleConnectionStatus != newState) {
				SlitteActivity.getInstance().bleConnectionStatus = newState;
				if (SlitteActivity.getInstance().bleConnectionStatus == BluetoothGatt.STATE_DISCONNECTED) {
					if (bleConnected) {
						bleConnected = false;

						if (SlitteActivity.getInstance().scanBleCallback != null) {
							SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.DISCONNECTED.getValue());
						}

					}
				}
			}
			super.onConnectionStateChange(device, status, newState);
		}

		@Override
		public void onServiceAdded(int status, BluetoothGattService service) {
			Log.d("HELLO", "Our gatt server service was added.");

			// Reports SCANNING once the service has been added to the server.
			if (SlitteActivity.getInstance().scanBleCallback != null) {
				SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.SCANNING.getValue());
			}
			super.onServiceAdded(status, service);
		}

		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
				BluetoothGattCharacteristic characteristic) {
			Log.d("HELLO", "Our gatt characteristic was read.");

			// Reads the value currently stored in the characteristic, not data sent by the client.
			byte[] res = characteristic.getValue();
			String parsed = res != null ? new String(res) : "";

			boolean isScanWifi;
			try {
				// The read succeeds only when the stored value parses as the SCAN_WIFI command
				// number. A null value becomes an empty string, and that or any other non-numeric
				// value yields failure.
				isScanWifi = Integer.parseInt(parsed.trim()) == Ble.BleCommands.SCAN_WIFI.getValue();
			} catch (NumberFormatException e) {
				isScanWifi = false;
			}

			if (isScanWifi) {
				mBluetoothGattServer.sendResponse(device, requestId,
						BluetoothGatt.GATT_SUCCESS, 0, null);
			} else {
				mBluetoothGattServer.sendResponse(device, requestId,
						BluetoothGatt.GATT_FAILURE, 0, null);
			}
			super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
				BluetoothGattCharacteristic characteristic,
				boolean preparedWrite, boolean responseNeeded,
				int offset, byte[] value) {
			Log.d("HELLO", "We have received a write request for one of our hosted characteristics");

			// The write is acknowledged as successful before parsing, so the client also sees
			// success for data that cannot be parsed.
			mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

			String parsed = new String(value).trim();

			Gson gson = new Gson();
			BleResult bleResult;
			try {
				// Each write is parsed on its own as one complete JSON BleResult. A null result
				// from Gson, as for empty input, is skipped like a parse error.
				bleResult = gson.fromJson(parsed, BleResult.class);
			} catch (JsonParseException e) {
				Log.d(TAG, "Received data could not be parsed.");
				bleResult = null;
			}

			if (bleResult != null) {
				// Scan status and scan results both go to scanWifiCallback, connect status passes
				// only its result value to connectWifiBleCallback, and other commands are ignored.
				if (bleResult.getCommand() == Ble.BleResults.SCAN_WIFI_STATUS.getValue()
						|| bleResult.getCommand() == Ble.BleResults.SCAN_WIFI_RESULT.getValue()) {

					try {
						if (SlitteActivity.getInstance().scanWifiCallback != null) {
							SlitteActivity.getInstance().scanWifiCallback.callback(bleResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (bleResult.getCommand() == Ble.BleResults.CONNECT_WIFI_STATUS.getValue()) {
					if (SlitteActivity.getInstance().connectWifiBleCallback != null) {
						SlitteActivity.getInstance().connectWifiBleCallback.callback(bleResult.getResult());
					}
				}
			}

			super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
		}

		@Override
		public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
				BluetoothGattDescriptor descriptor) {
			Log.d("HELLO", "Our gatt server descriptor was read.");
			super.onDescriptorReadRequest(device, requestId, offset, descriptor);
		}

		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattDescriptor descriptor,
				boolean preparedWrite, boolean responseNeeded,
				int offset, byte[] value) {
			Log.d("HELLO", "Our gatt server descriptor was written.");
			mBluetoothGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);

			// Any descriptor write counts as a subscription. Its characteristic and the device
			// become the target of sendCommand, and the connection is marked so a later disconnect
			// is reported.
			SlitteActivity.getInstance().bleCharacteristic = descriptor.getCharacteristic();
			SlitteActivity.getInstance().bleDevice = device;
			bleConnected = true;
			if (SlitteActivity.getInstance().scanBleCallback != null) {
				SlitteActivity.getInstance().scanBleCallback.callback(Ble.BleStatus.CONNECTED.getValue());
			}
			super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
		}

		@Override
		public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
			Log.d("HELLO", "Our gatt server on execute write.");
			super.onExecuteWrite(device, requestId, execute);
		}
	};

}
