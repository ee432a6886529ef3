package com.Renrivo.android.bluetooth.events;

/**
 * Result of a pairing, connection or disconnection.
 */
public interface PairCallback<T>
{
	void callback(T value);
}
