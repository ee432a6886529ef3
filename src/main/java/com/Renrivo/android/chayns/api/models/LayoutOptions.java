package com.Renrivo.android.chayns.api.models;

/**
 * How a tapp is shown: in the main screen (NORMAL) or on its own (EXCLUSIVE).
 */
public class LayoutOptions {

    public enum ViewModes {
        NORMAL, EXCLUSIVE
    }

    private ViewModes viewMode;

    public ViewModes getViewMode() {
        return viewMode;
    }
}
