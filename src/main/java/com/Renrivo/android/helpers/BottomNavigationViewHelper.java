package com.Renrivo.android.helpers;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

/**
 * Keeps every item of a bottom navigation labelled and in place (no shifting), whatever the
 * number of items; applying it again lays the items out with their current checked state.
 */
public class BottomNavigationViewHelper {

	public static void removeShiftMode(BottomNavigationView _view) {
		_view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		_view.setItemHorizontalTranslationEnabled(false);
	}
}
