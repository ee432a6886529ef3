/*
 * Integer codes for Bluetooth LE commands, results and status, grouped as three enums.
 */
package com.Renrivo.android.chayns.calls.data;

public class Ble {
	/**
	 * Commands and results both number from 1, so a bare integer such as 1 (SCAN_WIFI or
	 * SCAN_WIFI_STATUS) needs its enum known from context.
	 */
	public enum BleCommands {
		SCAN_WIFI(1),
		CONNECT_WIFI(2),
		DISCONNECT_BLE(3),
		SET_CONNECTED(4);

		private int value;

		BleCommands(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}
	}

	public enum BleResults {
		SCAN_WIFI_STATUS(1),
		SCAN_WIFI_RESULT(2),
		CONNECT_WIFI_STATUS(3),
		BLE_DEVICE_INFO(4);

		private int value;

		BleResults(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Unlike the other two, status codes start at 0.
	 */
	public enum BleStatus {
		SCANNING(0),
		CONNECTED(1),
		DISCONNECTED(2),
		STOPPED(3),
		NO_LOCATION_PERMISSION(4);

		private int value;

		BleStatus(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}
	}

}
