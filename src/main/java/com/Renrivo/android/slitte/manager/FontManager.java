package com.Renrivo.android.slitte.manager;

import android.graphics.Typeface;

/**
 * The typefaces of the drawer and toolbar texts.
 */
public class FontManager {

	public static final Typeface NORMAL = Typeface.create("sans-serif", Typeface.NORMAL);

	public static final Typeface BOLD = Typeface.create("sans-serif", Typeface.BOLD);
}
