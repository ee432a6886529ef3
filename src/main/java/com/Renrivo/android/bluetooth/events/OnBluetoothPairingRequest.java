package com.Renrivo.android.bluetooth.events;

import android.bluetooth.BluetoothDevice;

/**
 * Event carrying the raw platform BluetoothDevice of a pairing request rather than the Device
 * model.
 */
public class OnBluetoothPairingRequest
{

	private BluetoothDevice m_device;
	
	public OnBluetoothPairingRequest(BluetoothDevice _device)
	{
		m_device = _device;
	}
	
	public BluetoothDevice getDevice()
	{
		return m_device;
	}
}
