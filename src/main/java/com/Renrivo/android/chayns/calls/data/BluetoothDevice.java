/*
 * Bluetooth device snapshot. Type, service UUIDs and paired state are fixed at construction. Name,
 * MAC address and connection state can change later.
 */
package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;

public class BluetoothDevice {
	private String name;
	private String macAddress;
	private ArrayList<String> UUIDS;
	private int type;
	private boolean paired;
	private boolean connected;

	public BluetoothDevice(String name, String macAddress, ArrayList<String> UUIDS, int type, boolean paired, boolean connected) {
		this.name = name;
		this.macAddress = macAddress;
		// The list is stored by reference and getUUIDS returns that same list, so changes made by
		// the caller or the getter's user show up here.
		this.UUIDS = UUIDS;
		this.type = type;
		this.paired = paired;
		this.connected = connected;
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public ArrayList<String> getUUIDS() {
		return UUIDS;
	}

	public int getType() {
		return type;
	}

	public boolean isPaired() {
		return paired;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void setMacAddress(String mac) {
		macAddress = mac;
	}

	public void setName(String name) {
		this.name = name;
	}
}
