package com.Renrivo.android.chayns.calls.data.push;

import java.util.List;

/**
 * The category of a push: its key, whether it takes a text reply, and its buttons.
 */
public class JsonPushCategory {
    private String key;
    private boolean textInput;
    private List<JsonPushCategoryButton> buttons;

    public JsonPushCategory(String _key, boolean _textInput, List<JsonPushCategoryButton> _buttons) {
        key = _key;
        textInput = _textInput;
        buttons = _buttons;
    }
}
