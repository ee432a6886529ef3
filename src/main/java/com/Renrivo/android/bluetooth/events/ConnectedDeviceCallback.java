package com.Renrivo.android.bluetooth.events;

/**
 * Receives the connected device (a Device) whenever it changes.
 */
public interface ConnectedDeviceCallback<T>
{
	void callback(T value);
}
