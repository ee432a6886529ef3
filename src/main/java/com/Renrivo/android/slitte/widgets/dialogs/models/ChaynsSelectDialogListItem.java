package com.Renrivo.android.slitte.widgets.dialogs.models;

import org.json.JSONObject;

/**
 * An entry of ChaynsSelectDialog: its icon (an image URL or an icon name such as "fa-star", with an
 * icon colour), its key and shown value, whether it is selected, and the data attached to it (the
 * friend's JSON for a Facebook friend).
 */
public class ChaynsSelectDialogListItem {

    private final String m_iconURL;
    private final String m_iconColor;
    private final String m_key;
    private final String m_value;
    private boolean m_selected;
    private JSONObject m_fbJsonObject;

    public ChaynsSelectDialogListItem(String _iconURL, String _iconColor, String _key, String _value, boolean _selected) {
        m_iconURL = _iconURL;
        m_iconColor = _iconColor;
        m_key = _key;
        m_value = _value;
        m_selected = _selected;
    }

    public String getIconURL() {
        return m_iconURL;
    }

    public String getIconColor() {
        return m_iconColor;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public void setSelected(boolean _selected) {
        m_selected = _selected;
    }

    /**
     * Data the page attached to the entry: none, as the entries are made from the five fields alone.
     */
    public JSONObject getJSONObject() {
        return null;
    }

    public JSONObject getFBJSONObject() {
        return m_fbJsonObject;
    }

    public void setFBJSONObject(JSONObject _object) {
        m_fbJsonObject = _object;
    }
}
