package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.Renrivo.android.slitte.utils.Preferences;

import java.util.Locale;

/**
 * The language the user chose for the app instead of the device's (preference PREF_CUSTOM_LANGUAGE,
 * a language code such as "en"), and contexts that speak it.
 */
public class LocaleHelper {

    private static final String PREF_CUSTOM_LANGUAGE = "PREF_CUSTOM_LANGUAGE";

    /**
     * The chosen language, or null when the device's applies.
     */
    public static String getCustomLanguage(Context _context) {
        String language = Preferences.getPreference(_context, PREF_CUSTOM_LANGUAGE, null);
        return TextUtils.isEmpty(language) ? null : language;
    }

    /**
     * _context with its resources in _language.
     */
    public static Context wrap(Context _context, String _language) {
        Locale locale = new Locale(_language);
        Configuration configuration = new Configuration(_context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return _context.createConfigurationContext(configuration);
    }
}
