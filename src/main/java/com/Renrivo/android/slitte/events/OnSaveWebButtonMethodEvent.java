package com.Renrivo.android.slitte.events;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager;

/**
 * A tapp page shows (with the button's data, or null for the one it set before) or hides its
 * caption button in the action bar.
 */
public class OnSaveWebButtonMethodEvent {

	private final ActionBarWebButtonManager.WebButtonDataHolder m_dataHolder;
	private final Tab m_tab;
	private final boolean m_show;

	public OnSaveWebButtonMethodEvent(ActionBarWebButtonManager.WebButtonDataHolder _dataHolder, Tab _tab, boolean _show) {
		m_dataHolder = _dataHolder;
		m_tab = _tab;
		m_show = _show;
	}

	public ActionBarWebButtonManager.WebButtonDataHolder getDataHolder() {
		return m_dataHolder;
	}

	public Tab getTab() {
		return m_tab;
	}

	public boolean isShow() {
		return m_show;
	}
}
