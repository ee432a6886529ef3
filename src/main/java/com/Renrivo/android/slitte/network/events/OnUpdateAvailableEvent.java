package com.Renrivo.android.slitte.network.events;

/**
 * Posted when the client version check found a newer version of the app.
 */
public class OnUpdateAvailableEvent {
}
