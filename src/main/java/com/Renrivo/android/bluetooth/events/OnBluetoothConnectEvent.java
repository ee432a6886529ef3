package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.models.Device;

/**
 * Event carrying the Device that a connection concerns, which getDevice returns exactly as passed.
 */
public class OnBluetoothConnectEvent {

	private Device m_device;
	
	public OnBluetoothConnectEvent(Device _device)
	{
		m_device = _device;
	}
	
	public Device getDevice()
	{
		return m_device;
	}
}
