package com.Renrivo.android.slitte.nlevellist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Renrivo.android.chayns.api.models.LayoutOptions;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's expandable tapp list: shows the items whose parents are all expanded (after
 * getFilter().filter()), and finds tapps by id, name, caption or position.
 */
public class NLevelAdapter extends BaseAdapter {

	/** What the list asks of the screen that shows it. */
	public interface IActivityInfo {
		Globals.eUserModes getUserMode();

		void toggleMode(Globals.eUserModes mode);

		boolean isAdmin();
	}

	/** The tapp a lookup found. */
	public static class TappChooseResult {
		private final Tab m_tapp;

		public TappChooseResult(Tab _tapp) {
			m_tapp = _tapp;
		}

		public Tab getTapp() {
			return m_tapp;
		}
	}

	/** Computes the shown rows anew. */
	public class NLevelFilter {
		public void filter() {
			ArrayList<NLevelListItem> shown = new ArrayList<>();
			for (NLevelItem item : m_list) {
				if (isShown(item)) {
					shown.add(item);
				}
			}
			m_filtered = shown;
			notifyDataSetChanged();
		}
	}

	private final Activity m_activity;
	private final List<NLevelItem> m_list;
	private List<NLevelListItem> m_filtered = new ArrayList<>();
	private final NLevelFilter m_filter = new NLevelFilter();

	public NLevelAdapter(Activity _activity, List<NLevelItem> _list) {
		m_activity = _activity;
		m_list = _list;
		m_filter.filter();
	}

	private static boolean isShown(NLevelListItem _item) {
		for (NLevelListItem parent = _item.getParent(); parent != null; parent = parent.getParent()) {
			if (!parent.isExpanded()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int getCount() {
		return m_filtered.size();
	}

	@Override
	public NLevelListItem getItem(int _position) {
		return m_filtered.get(_position);
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		return getItem(_position).getView();
	}

	/** Expands or collapses the shown row at _position. */
	public void toggle(int _position) {
		if (_position >= 0 && _position < m_filtered.size()) {
			m_filtered.get(_position).toggle();
		}
	}

	public NLevelFilter getFilter() {
		return m_filter;
	}

	public Activity getActivity() {
		return m_activity;
	}

	// ----- lookups over all rows (shown or not)

	private ArrayList<Tab> leaves() {
		ArrayList<Tab> retval = new ArrayList<>();
		for (NLevelItem item : new ArrayList<>(m_list)) {
			Tab tab = ((TabWrap) item.getWrappedObject()).getTab();
			if (tab.getChilds() == null || tab.getChilds().isEmpty()) {
				retval.add(tab);
			}
		}
		return retval;
	}

	private static TappChooseResult result(Tab _tab) {
		return _tab != null ? new TappChooseResult(_tab) : null;
	}

	public TappChooseResult getTappByTappId(int _tappId) {
		for (Tab tab : leaves()) {
			if (tab.getTappID() == _tappId) {
				return result(tab);
			}
		}
		return null;
	}

	public TappChooseResult getTappByName(String _name) {
		for (Tab tab : leaves()) {
			if (_name != null && _name.equalsIgnoreCase(tab.getName())) {
				return result(tab);
			}
		}
		return null;
	}

	public TappChooseResult getTappByShowName(String _showName) {
		for (Tab tab : leaves()) {
			if (_showName != null && _showName.equalsIgnoreCase(tab.getText())) {
				return result(tab);
			}
		}
		return null;
	}

	/** The tapp with this id, else the first tapp that the drawer shows. */
	public TappChooseResult getFirstTapp(int _tappId) {
		TappChooseResult retval = getTappByTappId(_tappId);
		if (retval == null) {
			for (Tab tab : leaves()) {
				if (isNormal(tab)) {
					return result(tab);
				}
			}
		}
		return retval;
	}

	/**
	 * The tapp at this position (from 0) of the drawer's tapps.
	 *
	 * @param _onlyNormalTapp count only tapps that the drawer shows (not hidden, login or chayns ID)
	 */
	public TappChooseResult getTappByPosition(int _position, boolean _onlyNormalTapp) {
		int i = 0;
		for (Tab tab : leaves()) {
			if (_onlyNormalTapp && !isNormal(tab)) {
				continue;
			}
			if (i++ == _position) {
				return result(tab);
			}
		}
		return null;
	}

	private static boolean isNormal(Tab _tab) {
		return _tab.getTappID() > 0 && !_tab.isHideFromMenu() && !_tab.isChaynsIdTapp()
				&& _tab.getLayoutOptions().getViewMode() != LayoutOptions.ViewModes.EXCLUSIVE;
	}
}
