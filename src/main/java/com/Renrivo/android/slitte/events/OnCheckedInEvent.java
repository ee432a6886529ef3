package com.Renrivo.android.slitte.events;

/**
 * Posted when the Facebook check-in at the site has been posted.
 */
public class OnCheckedInEvent {
}
