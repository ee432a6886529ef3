/*
 * Holds a BLE status code and a list of devices. The list stays null until setDevices is called.
 */
package com.Renrivo.android.chayns.calls.data;

import java.util.List;

public class BleServerResponse {
	private List<BleDevice> bleDevices = null;
	private int bleStatus;

	public List<BleDevice> getDevices() {
		return bleDevices;
	}

	public void setDevices(List<BleDevice> devices) {
		bleDevices = devices;
	}

	public int getBleStatus() {
		return bleStatus;
	}

	public void setBleStatus(int status) {
		this.bleStatus = status;
	}
}
