package com.Renrivo.android.bluetooth.events;

import com.Renrivo.android.bluetooth.models.Device;

/**
 * Event posted once for each device that discovery finds, carrying its Device model, while
 * getScanFinished returns a fixed marker string that does not depend on the device.
 */
public class OnBluetoothDeviceFoundEvent {

	private Device m_device;
	private String ACTION_DISCOVERY_FINISHED = "ACTION_DISCOVERY_FINISHED";
	
	public OnBluetoothDeviceFoundEvent(Device _device) {
		m_device = _device;		
	}
	
	public Device getDevice() {
		return this.m_device;
	}
	
	public String getScanFinished() {
		return ACTION_DISCOVERY_FINISHED;
	}
}
