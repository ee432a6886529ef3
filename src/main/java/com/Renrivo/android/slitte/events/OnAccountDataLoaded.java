package com.Renrivo.android.slitte.events;

/**
 * Posted when the user's accounts have been loaded or cleared (AccountManager).
 */
public class OnAccountDataLoaded {
}
