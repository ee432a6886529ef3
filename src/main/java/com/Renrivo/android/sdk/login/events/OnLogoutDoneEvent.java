package com.Renrivo.android.sdk.login.events;

/**
 * Posted when a logout has ended the Facebook login, the last step of every logout.
 */
public class OnLogoutDoneEvent {
}
