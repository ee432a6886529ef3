package com.Renrivo.android.slitte.events;

/**
 * Posted when the Google API client could not connect; the error code is ConnectionResult's.
 */
public class OnGoogleApiClientConnectionFailed {

	private final int m_errorCode;

	public OnGoogleApiClientConnectionFailed(int _errorCode) {
		m_errorCode = _errorCode;
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}
