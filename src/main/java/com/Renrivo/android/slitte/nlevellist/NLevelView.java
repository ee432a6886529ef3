package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * Builds the row view of one item of the drawer list.
 */
public interface NLevelView {
	View getView(NLevelItem item);
}
