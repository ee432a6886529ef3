package com.Renrivo.android.chayns.calls.data;

/**
 * The site's and the user's data a page asks for (GlobalDataCall, AccessTokenChangeCall). The app
 * fills it in its subclass (slitte.data.model.GlobalInformation); the page gets it as JSON.
 */
public class GlobalInformation {
}
