package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences.
 */
public class Preferences {

    private static SharedPreferences get(Context _context) {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

    public static String getPreference(Context _context, String _key, String _default) {
        return get(_context).getString(_key, _default);
    }

    public static boolean getPreference(Context _context, String _key, boolean _default) {
        return get(_context).getBoolean(_key, _default);
    }

    public static int getPreference(Context _context, String _key, int _default) {
        return get(_context).getInt(_key, _default);
    }

    public static long getPreference(Context _context, String _key, long _default) {
        return get(_context).getLong(_key, _default);
    }

    public static void setPreference(Context _context, String _key, String _value) {
        get(_context).edit().putString(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, boolean _value) {
        get(_context).edit().putBoolean(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, int _value) {
        get(_context).edit().putInt(_key, _value).apply();
    }

    public static void setPreference(Context _context, String _key, long _value) {
        get(_context).edit().putLong(_key, _value).apply();
    }

    /**
     * Stores a boxed Boolean, Integer, Long or Float as its own type, anything else as its string;
     * null removes the key.
     */
    public static void setPreference(Context _context, String _key, Object _value) {
        if (_value == null) {
            removePreference(_context, _key);
        } else if (_value instanceof Boolean) {
            setPreference(_context, _key, ((Boolean) _value).booleanValue());
        } else if (_value instanceof Integer) {
            setPreference(_context, _key, ((Integer) _value).intValue());
        } else if (_value instanceof Long) {
            setPreference(_context, _key, ((Long) _value).longValue());
        } else if (_value instanceof Float) {
            get(_context).edit().putFloat(_key, (Float) _value).apply();
        } else {
            setPreference(_context, _key, _value.toString());
        }
    }

    public static boolean exists(Context _context, String _key) {
        return get(_context).contains(_key);
    }

    public static void removePreference(Context _context, String _key) {
        get(_context).edit().remove(_key).apply();
    }
}
