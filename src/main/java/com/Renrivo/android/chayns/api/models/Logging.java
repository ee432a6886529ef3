package com.Renrivo.android.chayns.api.models;

/**
 * The logging options in the device settings. The app reads none of them yet; SettingsManager hands
 * out an empty one when the server sent none.
 */
public class Logging {
}
