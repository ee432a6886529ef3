package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.BluetoothError;

/**
 * Posted when a Bluetooth scan, pairing or connection fails.
 */
public class OnBluetoothErrorEvent
{

	private BluetoothError m_error;

	public OnBluetoothErrorEvent(BluetoothError _error)
	{
		m_error = _error;
	}

	public BluetoothError getError()
	{
		return m_error;
	}
}
