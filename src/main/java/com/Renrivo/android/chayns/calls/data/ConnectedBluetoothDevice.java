/*
 * Immutable record of a connected Bluetooth device. The constructor's connected argument is stored
 * as connectionOk and read back through isConnected.
 */
package com.Renrivo.android.chayns.calls.data;

public class ConnectedBluetoothDevice {

	private String name;
	private String macAddress;
	private boolean connectionOk;

	public ConnectedBluetoothDevice(String name, String macAddress, boolean connected) {
		this.name = name;
		this.macAddress = macAddress;
		this.connectionOk = connected;
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public boolean isConnected() {
		return connectionOk;
	}
}
