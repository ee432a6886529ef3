package com.Renrivo.android.slitte.events;

/**
 * Posted when a logout has ended the session.
 */
public class OnLoggedOutEvent {
}
