package com.Renrivo.android.icons;

import com.Renrivo.android.icons.iconify.Iconify;

/**
 * Turns the icon names that the site and its pages use ("fa-star", "fa_star", "{fa-star}",
 * "fa fa-star") into the app's font icons.
 */
public class IconManager {

    private static IconManager INSTANCE;

    private IconManager() {
    }

    public static synchronized IconManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new IconManager();
        }
        return INSTANCE;
    }

    /**
     * The icon named _name, or null when there is none.
     */
    public Iconify.IconValue getFontAwesomeIconName(String _name) {
        if (_name == null) {
            return null;
        }
        String name = _name.replace("{", "").replace("}", "").trim();
        // a CSS class list such as "fa fa-star" names the icon last
        int space = name.lastIndexOf(' ');
        return Iconify.IconValue.valueOf(space >= 0 ? name.substring(space + 1) : name);
    }

    /**
     * The icon's character, the text that shows it in an IconTextView; "" when there is none (an
     * IconTextView takes no null).
     */
    public String getFontAwesomeIcon(String _name) {
        Iconify.IconValue icon = getFontAwesomeIconName(_name);
        return icon != null ? String.valueOf(icon.character()) : "";
    }

    public boolean isIcon(String _name) {
        return getFontAwesomeIconName(_name) != null;
    }
}
