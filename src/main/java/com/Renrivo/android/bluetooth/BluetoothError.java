package com.Renrivo.android.bluetooth;

/**
 * What went wrong in a Bluetooth scan, pairing or connection; posted in an OnBluetoothErrorEvent.
 */
public enum BluetoothError
{
	BLUETOOTH_NOT_AVAILABLE,
	BLUETOOTH_NOT_ENABLED,
	CONNECTION_ALREADY_ESTABLISHED,
	CONNECT_ERROR,
	DEVICE_NOT_FOUND,
	UUID_NULL
}
