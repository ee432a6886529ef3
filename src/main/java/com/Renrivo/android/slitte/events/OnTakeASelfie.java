package com.Renrivo.android.slitte.events;

/**
 * A request to take the store screenshots (product devices only).
 */
public class OnTakeASelfie {
}
