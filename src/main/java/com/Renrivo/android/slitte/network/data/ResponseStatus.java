package com.Renrivo.android.slitte.network.data;

/**
 * The status a server call answers with: a code and a message to show (e.g. after a check-in).
 */
public class ResponseStatus {

	private int statusCode;
	private String statusMessage;

	public ResponseStatus(int _statusCode, String _statusMessage) {
		statusCode = _statusCode;
		statusMessage = _statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
