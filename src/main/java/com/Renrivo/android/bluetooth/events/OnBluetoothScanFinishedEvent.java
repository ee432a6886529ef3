package com.Renrivo.android.bluetooth.events;

/**
 * Event reporting whether a discovery scan has finished, given as a flag at construction.
 */
public class OnBluetoothScanFinishedEvent {

	private boolean scanFinished;
	
	public OnBluetoothScanFinishedEvent(boolean _finished) {
		scanFinished = _finished;
	}
	
	public boolean isScanFinished() {
		return scanFinished;
	}
}
