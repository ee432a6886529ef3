package com.Renrivo.android.slitte.network.events;

/**
 * Posted when the site's tapps (or the user's view of them) have changed; the main screen builds
 * its menus anew.
 */
public class OnTabsChangedEvent {

	private boolean m_onlyLeftMenuChange;
	private boolean m_forceShowDrawer;
	private boolean m_forceCloseDrawer;
	private String m_tappName;

	/**
	 * @param _onlyLeftMenuChange only the drawer list changed (e.g. a sub-tapp); the current tapp
	 *                            is selected again by name.
	 */
	public OnTabsChangedEvent(boolean _onlyLeftMenuChange) {
		m_onlyLeftMenuChange = _onlyLeftMenuChange;
	}

	public OnTabsChangedEvent(boolean _forceShowDrawer, boolean _forceCloseDrawer) {
		m_forceShowDrawer = _forceShowDrawer;
		m_forceCloseDrawer = _forceCloseDrawer;
	}

	public boolean isOnlyLeftMenuChange() {
		return m_onlyLeftMenuChange;
	}

	public boolean forceShowDrawer() {
		return m_forceShowDrawer;
	}

	public boolean forceCloseDrawer() {
		return m_forceCloseDrawer;
	}

	/** The tapp to select after the change, or null for the current one. */
	public String getTappName() {
		return m_tappName;
	}
}
