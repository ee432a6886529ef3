package com.Renrivo.android.chayns.api.models;

/**
 * The badge of one tapp: a text (a count such as "3", or a word) or an icon.
 */
public class Suffix {

    private int tappId;
    private Value text;
    private Value icon;

    public int getTappId() {
        return tappId;
    }

    public Value getText() {
        return text;
    }

    public Value getIcon() {
        return icon;
    }

    public static class Value {
        private String value;

        public String getValue() {
            return value;
        }
    }
}
