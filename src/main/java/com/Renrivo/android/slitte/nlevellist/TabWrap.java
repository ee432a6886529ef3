package com.Renrivo.android.slitte.nlevellist;

import com.Renrivo.android.slitte.data.model.Tab;

/**
 * A tab as an item of the drawer list, at its depth (level 0: top).
 */
public class TabWrap {

	private final Tab m_tab;
	private final int m_level;

	public TabWrap(Tab _tab, int _level) {
		m_tab = _tab;
		m_level = _level;
	}

	public Tab getTab() {
		return m_tab;
	}

	public int getLevel() {
		return m_level;
	}

	/** The same tapp at the same depth, also after the list was built anew. */
	@Override
	public boolean equals(Object _other) {
		return _other instanceof TabWrap && ((TabWrap) _other).m_level == m_level
				&& ((TabWrap) _other).m_tab.getTappID() == m_tab.getTappID();
	}

	@Override
	public int hashCode() {
		return m_tab.getTappID() * 31 + m_level;
	}
}
