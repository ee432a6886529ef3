package com.Renrivo.android.interfaces;

/**
 * Told of each checkbox change in a push setting dialog (its position and new state) and of the
 * dialog's closing.
 */
public interface IPushPreferenceChange {
	void callback(int _position, boolean _isChecked);

	void dialogClosed();
}
