package com.Renrivo.android.FTL;

import java.util.Locale;

/**
 * What the FTL listener reports to the page: its number (getValue) and a text, for VOLUME the level
 * heard (0-100).
 */
public enum FTL_EVENT {
    STARTED(0, "started"),
    VOLUME(1, "%d"),
    STOPPED(2, "stopped"),
    ERROR(3, "no microphone");

    private final int m_value;
    private final String m_text;

    FTL_EVENT(int _value, String _text) {
        m_value = _value;
        m_text = _text;
    }

    public int getValue() {
        return m_value;
    }

    public String getText(int _volume) {
        return String.format(Locale.ROOT, m_text, _volume);
    }
}
