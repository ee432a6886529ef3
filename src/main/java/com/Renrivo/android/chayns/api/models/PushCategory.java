package com.Renrivo.android.chayns.api.models;

import java.util.List;

/**
 * A push category: the buttons a push of this key shows, and whether it takes a text reply.
 */
public class PushCategory {

    private String key;
    private boolean textInput;
    private List<PushCategoryButton> buttons;

    public String getKey() {
        return key;
    }

    public boolean getTextInput() {
        return textInput;
    }

    public List<PushCategoryButton> getButtons() {
        return buttons;
    }
}
