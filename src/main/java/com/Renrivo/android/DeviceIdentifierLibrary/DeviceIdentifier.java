package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.Renrivo.android.slitte.utils.Preferences;

import java.util.UUID;

/**
 * The id of this device: the system's ANDROID_ID, or (without one) a random id made once and kept.
 */
public class DeviceIdentifier {

    private static final String PREF_DEVICE_ID = "PREF_DEVICE_IDENTIFIER";

    public static String getDeviceIdentifier(Context _context) {
        String retval = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(retval)) {
            retval = Preferences.getPreference(_context, PREF_DEVICE_ID, (String) null);
            if (retval == null) {
                retval = UUID.randomUUID().toString();
                Preferences.setPreference(_context, PREF_DEVICE_ID, retval);
            }
        }
        return retval;
    }
}
