/*
 * Result of one BLE command. The command code is fixed at construction, while the result, access
 * point and device are filled in later by setters.
 */
package com.Renrivo.android.chayns.calls.data;

public class BleResult {
	/**
	 * Fields never set stay at their defaults: result is 0, and accessPoint and bleDevice are
	 * null.
	 */
	private int command;
	private int result;
	private BleAccessPoint accessPoint;
	private BleDevice bleDevice;

	public BleResult(int command) {
		this.command = command;
	}

	public BleAccessPoint getAccessPoint() {
		return accessPoint;
	}

	public void setAccessPoint(BleAccessPoint accessPoint) {
		this.accessPoint = accessPoint;
	}

	public int getCommand() {
		return command;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public BleDevice getBleDevice() {
		return bleDevice;
	}

	public void setBleDevice(BleDevice bleDevice) {
		this.bleDevice = bleDevice;
	}
}
