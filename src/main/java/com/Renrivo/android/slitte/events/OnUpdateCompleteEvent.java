package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.Globals;

/**
 * Posted when a data request of SlitteDataService has finished.
 */
public class OnUpdateCompleteEvent {

	private final Globals.eDataTypes m_dataType;
	private final boolean m_success;

	public OnUpdateCompleteEvent(Globals.eDataTypes _dataType, boolean _success) {
		m_dataType = _dataType;
		m_success = _success;
	}

	public Globals.eDataTypes getDataType() {
		return m_dataType;
	}

	public boolean isSuccess() {
		return m_success;
	}
}
