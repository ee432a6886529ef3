package com.Renrivo.android.slitte.events;

/**
 * Posted when the prompt to switch Bluetooth on has come back; the listeners read the adapter's
 * state themselves.
 */
public class OnBluetoothEnabledCallback {
}
