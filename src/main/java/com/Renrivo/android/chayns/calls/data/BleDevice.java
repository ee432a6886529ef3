/*
 * Mutable holder for a Bluetooth LE device's name, MAC address, model, setup key and connection
 * flag. It is Serializable, so every field is a String or boolean and serializes with it.
 */
package com.Renrivo.android.chayns.calls.data;

import java.io.Serializable;

public class BleDevice implements Serializable {
	private String name;
	private String macAddress;
	private String model;
	private boolean connected;
	private String setupKey;

	/**
	 * setupKey comes before connected here, in a different order from the fields.
	 */
	public BleDevice(String name, String macAddress, String model, String setupKey, boolean connected) {
		this.name = name;
		this.macAddress = macAddress;
		this.model = model;
		this.connected = connected;
		this.setupKey = setupKey;
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * Returns the model string, the same value the constructor and setModel store.
	 */
	public String getType() {
		return model;
	}

	public void setSetupKey(String key) {
		setupKey = key;
	}

	public String getSetupKey() {
		return setupKey;
	}

	public void setModel(String model) {
		this.model = model;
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
