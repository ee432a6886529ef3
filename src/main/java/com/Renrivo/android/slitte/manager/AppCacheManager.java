package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The app cache: values that the tapps keep under a key across pages and app starts (kept in the
 * preferences). A PUBLIC value is one per key, for every tapp to read; PROTECTED and PRIVATE values
 * are one per key and tapp, readable by that tapp and, when PROTECTED, by its allowed tapps.
 */
public class AppCacheManager {

    public enum AppCacheType {
        PUBLIC, PROTECTED, PRIVATE
    }

    private static final String PREF_APP_CACHE = "PREF_APP_CACHE";

    private static AppCacheManager INSTANCE;

    private final ArrayList<AppCacheValue> m_values;

    private AppCacheManager() {
        String saved = Preferences.getPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, null);
        ArrayList<AppCacheValue> values = saved != null ? new Gson().<ArrayList<AppCacheValue>>fromJson(saved, new TypeToken<ArrayList<AppCacheValue>>() {
        }.getType()) : null;
        m_values = values != null ? values : new ArrayList<AppCacheValue>();
    }

    public static synchronized AppCacheManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new AppCacheManager();
        }
        return INSTANCE;
    }

    /**
     * The value of _type under _key that the tapp _tappId may read (its own first), or null.
     */
    public synchronized AppCacheValue getValue(String _key, int _tappId, AppCacheType _type) {
        AppCacheValue retval = null;
        for (AppCacheValue value : m_values) {
            if (value.getType() == _type && value.getKey().equals(_key) && value.isReadableBy(_tappId)
                    && (retval == null || value.getTappId() == _tappId)) {
                retval = value;
            }
        }
        return retval;
    }

    /**
     * Stores _value in place of the one it replaces; a null value object removes it.
     */
    public synchronized void setValue(AppCacheValue _value) {
        if (_value == null || _value.getKey() == null) {
            return;
        }
        for (Iterator<AppCacheValue> it = m_values.iterator(); it.hasNext(); ) {
            AppCacheValue value = it.next();
            if (value.getType() == _value.getType() && value.getKey().equals(_value.getKey())
                    && (_value.getType() == AppCacheType.PUBLIC || value.getTappId() == _value.getTappId())) {
                it.remove();
            }
        }
        if (_value.getObject() != null) {
            m_values.add(_value);
        }
        save();
    }

    /**
     * Drops the values of tapps that the site no longer has.
     */
    public synchronized void checkCache() {
        ArrayList<Integer> tappIds = TabManager.getINSTANCE().getTappIds();
        if (tappIds == null) {
            return;
        }
        for (Iterator<AppCacheValue> it = m_values.iterator(); it.hasNext(); ) {
            if (!tappIds.contains(it.next().getTappId())) {
                it.remove();
            }
        }
        save();
    }

    private void save() {
        Preferences.setPreference(SlitteApp.getAppContext(), PREF_APP_CACHE, new Gson().toJson(m_values));
    }
}
