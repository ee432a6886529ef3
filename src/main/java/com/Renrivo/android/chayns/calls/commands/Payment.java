/*
 * Payment command kinds, each with a fixed integer code from 0 (UNKNOWN) to 5.
 */
package com.Renrivo.android.chayns.calls.commands;

public enum Payment {
	UNKNOWN(0),
	PAYLEVEN_PAYMENT(1),
	SUMUP_PAYMENT(2),
	CLEAR_SUMUP_TERMINAL_SETTINGS(3),
	GOOGLEPAY_AVAILABLE(4),
	GOOGLEPAY_PAYMENT(5);

	private int value;

	Payment(int _value) {
		value = _value;
	}

	public int getValue() {
		return value;
	}
}
