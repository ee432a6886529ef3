package com.Renrivo.android.log.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log entry: how long (ms) a tapp was shown, with the level and the type of the value logged.
 */
public class BaseBuilder<T> {

    private final Class<T> m_type;
    private final LogLevel m_level;
    private final long m_duration;
    private final int m_tappId;
    private final long m_time = System.currentTimeMillis();

    public BaseBuilder(Class<T> _type, LogLevel _level, long _duration, int _tappId) {
        m_type = _type;
        m_level = _level;
        m_duration = _duration;
        m_tappId = _tappId;
    }

    public JSONObject toJSON() throws JSONException {
        return new JSONObject()
                .put("type", m_type != null ? m_type.getSimpleName() : null)
                .put("level", m_level != null ? m_level.name() : null)
                .put("duration", m_duration)
                .put("tappId", m_tappId)
                .put("time", m_time);
    }
}
