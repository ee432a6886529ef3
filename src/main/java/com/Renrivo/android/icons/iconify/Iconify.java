package com.Renrivo.android.icons.iconify;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * The app's font icons. Their glyphs are those of the Font Awesome font that android-iconify ships
 * (com.joanzapata.android.iconify), named as there ("fa_cog", formatted "{fa-cog}"); the site's own
 * icon ts_chayns is drawn with one of them, the user glyph, as its own font is not at hand.
 */
public final class Iconify {

    private Iconify() {
    }

    /**
     * The font that holds the icon named _formattedName (null: any icon): Font Awesome for all.
     */
    public static Typeface getTypeface(Context _context, String _formattedName) {
        return com.joanzapata.android.iconify.Iconify.getTypeface(_context);
    }

    /**
     * An icon: its name ("fa_cog") and its character in the icon font.
     */
    public static final class IconValue {

        public static final IconValue fa_info = valueOf("fa_info");
        public static final IconValue fa_cog = valueOf("fa_cog");
        public static final IconValue ts_chayns = new IconValue("ts_chayns", com.joanzapata.android.iconify.Iconify.IconValue.fa_user.character());

        private final String m_name;
        private final char m_character;

        private IconValue(String _name, char _character) {
            m_name = _name;
            m_character = _character;
        }

        /**
         * The icon named _name ("fa_cog", "fa-cog" or "ts_chayns"), or null when there is none.
         */
        public static IconValue valueOf(String _name) {
            if (_name == null) {
                return null;
            }
            String name = _name.trim().toLowerCase(Locale.ROOT).replace('-', '_');
            if (name.equals("ts_chayns")) {
                return ts_chayns;
            }
            try {
                return new IconValue(name, com.joanzapata.android.iconify.Iconify.IconValue.valueOf(name).character());
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }

        public String name() {
            return m_name;
        }

        public char character() {
            return m_character;
        }

        /**
         * The name as an icon text view reads it: "{fa-cog}".
         */
        public String formattedName() {
            return "{" + m_name.replace('_', '-') + "}";
        }

        @Override
        public String toString() {
            return m_name;
        }
    }
}
