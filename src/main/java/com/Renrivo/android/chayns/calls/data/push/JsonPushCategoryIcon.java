package com.Renrivo.android.chayns.calls.data.push;

public class JsonPushCategoryIcon {
    private String value;
    private String color;

    public JsonPushCategoryIcon(String _value, String _color) {
        value = _value;
        color = _color;
    }
}
