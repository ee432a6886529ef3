package com.Renrivo.android.chayns.calls.data.push;

/**
 * A button of a push category; activeMode: pressing it opens the app.
 */
public class JsonPushCategoryButton {
    private int id;
    private String title;
    private boolean activeMode;
    private JsonPushCategoryIcon icon;

    public JsonPushCategoryButton(int _id, String _title, boolean _activeMode, JsonPushCategoryIcon _icon) {
        id = _id;
        title = _title;
        activeMode = _activeMode;
        icon = _icon;
    }
}
