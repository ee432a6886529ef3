package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.SubTapp;
import com.Renrivo.android.slitte.events.OnSubTappChanged;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps the sub-tapps that pages created (saved in the preferences, so they outlive a restart) and
 * tells the main screen of each change (OnSubTappChanged).
 */
public class SubTappManager {

	private static final String PREF_SUB_TAPPS = "PREF_SUB_TAPPS";

	private static SubTappManager INSTANCE;

	private final ArrayList<SubTapp> m_subTapps;

	private SubTappManager() {
		String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, (String) null);
		ArrayList<SubTapp> saved = json != null ? new Gson().<ArrayList<SubTapp>>fromJson(json, new TypeToken<ArrayList<SubTapp>>() {
		}.getType()) : null;
		m_subTapps = saved != null ? saved : new ArrayList<SubTapp>();
	}

	public static synchronized SubTappManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new SubTappManager();
		}
		return INSTANCE;
	}

	/** Adds the sub-tapp, or replaces the one with its id. */
	public void addSubTapp(SubTapp _subTapp) {
		synchronized (m_subTapps) {
			remove(_subTapp.getTappID());
			m_subTapps.add(_subTapp);
			save();
		}
		EventBus.getInstance().post(new OnSubTappChanged());
	}

	public void removeSubTapp(int _tappID) {
		boolean removed;
		synchronized (m_subTapps) {
			removed = remove(_tappID);
			save();
		}
		if (removed) {
			EventBus.getInstance().post(new OnSubTappChanged());
		}
	}

	public SubTapp getSubTapp(int _tappID) {
		synchronized (m_subTapps) {
			for (SubTapp subTapp : m_subTapps) {
				if (subTapp.getTappID() == _tappID) {
					return subTapp;
				}
			}
		}
		return null;
	}

	/**
	 * @param _onlyIndependent true: only the sub-tapps that open on their own.
	 */
	public ArrayList<SubTapp> getSubTapps(boolean _onlyIndependent) {
		ArrayList<SubTapp> retval = new ArrayList<>();
		synchronized (m_subTapps) {
			for (SubTapp subTapp : m_subTapps) {
				if (!_onlyIndependent || subTapp.isIndependent()) {
					retval.add(subTapp);
				}
			}
		}
		return retval;
	}

	public void checkSubTapps() {
		checkSubTapps(false);
	}

	/**
	 * Drops the sub-tapps whose parent tapps the site no longer has.
	 *
	 * @param _notify post OnSubTappChanged when some were dropped
	 */
	public void checkSubTapps(boolean _notify) {
		ArrayList<Integer> tappIds = TabManager.getINSTANCE().getTappIds();
		boolean removed = false;
		synchronized (m_subTapps) {
			Iterator<SubTapp> iterator = m_subTapps.iterator();
			while (iterator.hasNext()) {
				SubTapp subTapp = iterator.next();
				boolean parentFound = subTapp.getParentTappID().isEmpty();
				if (tappIds != null) {
					for (Integer parent : subTapp.getParentTappID()) {
						parentFound |= tappIds.contains(parent);
					}
				}
				if (!parentFound) {
					iterator.remove();
					removed = true;
				}
			}
			if (removed) {
				save();
			}
		}
		if (removed && _notify) {
			EventBus.getInstance().post(new OnSubTappChanged());
		}
	}

	private boolean remove(int _tappID) {
		Iterator<SubTapp> iterator = m_subTapps.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().getTappID() == _tappID) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	private void save() {
		Preferences.setPreference(SlitteApp.getAppContext(), PREF_SUB_TAPPS, new Gson().toJson(m_subTapps));
	}
}
