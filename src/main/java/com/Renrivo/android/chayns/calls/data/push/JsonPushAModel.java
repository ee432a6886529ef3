package com.Renrivo.android.chayns.calls.data.push;

/**
 * An action of a push (read by Gson from the push): the button it belongs to and the URL it posts
 * to.
 */
public class JsonPushAModel {
    private int buttonId;
    private String url;

    public int getButtonId() {
        return buttonId;
    }

    public String getUrl() {
        return url;
    }
}
