/*
 * Describes a Wi-Fi access point seen over Bluetooth LE: SSID, signal level, connection state and
 * a security code. The security code is worked out once in the constructor by getSecurity, which
 * matches substrings in a capabilities string case-insensitively. Only the connection state can
 * change later.
 */
package com.Renrivo.android.chayns.calls.data;

public class BleAccessPoint {
	private static final String WPA = "WPA";
	private static final String WPA2 = "WPA2";
	private static final String WEP = "WEP";
	private static final String WPA2EAP = "WPA2-EAP";

	private String SSID;
	private int level;
	private boolean connected;
	private int security;

	/**
	 * The connected argument is stored as the initial connection state. If
	 * capabilities is null, security stays 0, which is FREE.
	 */
	public BleAccessPoint(String SSID, String capabilities, int level, boolean connected) {
		this.SSID = SSID;
		this.level = level;
		this.connected = connected;
		if (capabilities != null) {
			security = getSecurity(capabilities);
		}
	}


	public String getSSID() {
		return SSID;
	}

	/**
	 * Because "wpa" is a substring of "wpa2" and "wpa2-eap", the isWPA test alone already catches
	 * both of those.
	 */
	public boolean isFree(String capabilities) {
		return !isWEP(capabilities) && !isWPA(capabilities) && !isWPA2(capabilities);
	}

	public int getLevel() {
		return level;
	}

	private boolean isWPA(String capabilities) {
		return capabilities.toLowerCase().contains(WPA.toLowerCase());
	}

	private boolean isWPA2(String capabilities) {
		return capabilities != null && capabilities.toLowerCase().contains(WPA2.toLowerCase());
	}

	private boolean isWEP(String capabilities) {
		return capabilities != null && capabilities.toLowerCase().contains(WEP.toLowerCase());
	}

	private boolean isWPA2EAP(String capabilities) {
		return capabilities != null && capabilities.toLowerCase().contains(WPA2EAP.toLowerCase());
	}

	public int getSecurity(String capabilities) {
		// Each later test that matches overwrites the earlier result, so the order of the tests
		// sets priority. For example, "[WPA2-EAP-CCMP]" matches WPA (1), then WPA2 (2), then
		// WPA2-EAP, and returns 4.
		int retVal = securityProtocol.FREE.getValue();
		if (isWEP(capabilities)) {
			retVal = securityProtocol.WEP.getValue();
		}
		if (isWPA(capabilities)) {
			retVal = securityProtocol.WPA.getValue();
		}
		if (isWPA2(capabilities)) {
			retVal = securityProtocol.WPA2.getValue();
		}
		// This test has to stay last, or the plain WPA and WPA2 tests would overwrite its more
		// specific result.
		if (isWPA2EAP(capabilities)) {
			retVal = securityProtocol.WPA2EAP.getValue();
		}

		return retVal;
	}

	public void setConnected(boolean _connected) {
		connected = _connected;
	}

	public boolean isConnected() {
		return connected;
	}


	public enum securityProtocol {
		FREE(0),
		WPA(1),
		WPA2(2),
		WEP(3),
		WPA2EAP(4);

		private int value;

		securityProtocol(int _value) {
			value = _value;
		}

		public int getValue() {
			return value;
		}
	}
}
