package com.Renrivo.android.chayns.calls.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * An entry of a select dialog: the page sends the list, and gets back the chosen entries with the
 * data attached to them (jsonObject, and fbJsonObject for a Facebook friend).
 */
public class SelectDialogListItem {
    private String iconURL;
    private String iconColor;
    private String key;
    private String value;
    private boolean selected;
    private JsonElement jsonObject;
    private JsonElement fbJsonObject;

    public SelectDialogListItem(String _iconURL, String _iconColor, String _key, String _value, boolean _selected) {
        iconURL = _iconURL;
        iconColor = _iconColor;
        key = _key;
        value = _value;
        selected = _selected;
    }

    public String getIconURL() {
        return iconURL;
    }

    public String getIconColor() {
        return iconColor;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setJSONObject(JSONObject _object) {
        jsonObject = toJson(_object);
    }

    public void setFBJSONObject(JSONObject _object) {
        fbJsonObject = toJson(_object);
    }

    private static JsonElement toJson(JSONObject _object) {
        return _object != null ? JsonParser.parseString(_object.toString()) : null;
    }
}
