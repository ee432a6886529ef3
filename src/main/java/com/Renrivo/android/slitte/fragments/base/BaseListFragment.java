package com.Renrivo.android.slitte.fragments.base;

import android.support.v4.app.ListFragment;
import android.widget.BaseAdapter;

import com.Renrivo.android.slitte.manager.ActionBarManager;

/**
 * A native (list) tapp in the main screen.
 */
public class BaseListFragment extends ListFragment {

	/** Shown again: the list starts at its top. */
	public void onVisible() {
		if (getView() != null) {
			getListView().setSelection(0);
		}
	}

	/** The toolbar's height changed: the list keeps clear of it. */
	public void recalculateView() {
		if (getView() != null) {
			getListView().setPadding(0, ActionBarManager.getActionBarHeight(), 0, 0);
			if (getListAdapter() instanceof BaseAdapter) {
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}
}
