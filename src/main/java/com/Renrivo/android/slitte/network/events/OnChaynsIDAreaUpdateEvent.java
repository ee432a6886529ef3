package com.Renrivo.android.slitte.network.events;

/**
 * Posted when the user's area in the toolbar (name, picture) has to be shown anew.
 */
public class OnChaynsIDAreaUpdateEvent {
}
