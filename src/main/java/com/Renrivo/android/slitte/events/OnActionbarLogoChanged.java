package com.Renrivo.android.slitte.events;

/**
 * Posted when the toolbar logo image has been saved anew; the main screen sets it again.
 */
public class OnActionbarLogoChanged {
}
