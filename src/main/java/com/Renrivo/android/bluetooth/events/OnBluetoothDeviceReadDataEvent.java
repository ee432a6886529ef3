package com.Renrivo.android.bluetooth.events;

/**
 * Posted with the text a connected device has sent.
 */
public class OnBluetoothDeviceReadDataEvent
{

	private String m_data;

	public OnBluetoothDeviceReadDataEvent(String _data)
	{
		m_data = _data;
	}

	public String getData()
	{
		return m_data;
	}
}
