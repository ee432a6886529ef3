package com.Renrivo.android.slitte.nlevellist;

import android.view.View;

/**
 * An item of the expandable drawer list: it shows while all its parents are expanded.
 */
public interface NLevelListItem {
	boolean isExpanded();

	void toggle();

	NLevelListItem getParent();

	View getView();
}
