package com.Renrivo.android.slitte.navigation;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.helpers.ShortcutBuilder;
import com.Renrivo.android.slitte.ExclusiveActivity;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.TabManager;

/**
 * Shows the selected tapp in the main screen's fragment container: one fragment per tapp, kept
 * while the screen lives, so a tapp shown again keeps its page. Tells the screen of each change
 * (OnPageChanged) and hands back presses, results and pull-to-refresh to the current tapp.
 */
public class BaseNavigationManager {

	public enum NavigationMode {
		NORMAL
	}

	public enum LayoutMode {
		WITHOUT_TITLE_IMAGE, TITLE_IMAGE
	}

	/** Told when another tapp's fragment is shown. */
	public interface OnPageChanged {
		void onPageChanged(Fragment _current, Fragment _last, int currentTappId, int lastTappId);
	}

	private static BaseNavigationManager INSTANCE;

	private FragmentActivity m_activity;
	private int m_containerId;
	private OnPageChanged m_onPageChanged;
	private final SparseArray<Fragment> m_fragments = new SparseArray<>();
	private Fragment m_currentFragment;
	private int m_currentTappId;

	public static synchronized BaseNavigationManager getINSTANCE() {
		if (INSTANCE == null) {
			INSTANCE = new BaseNavigationManager();
		}
		return INSTANCE;
	}

	public NavigationMode getNavigationMode() {
		return NavigationMode.NORMAL;
	}

	/** The site's layout mode 0 shows a title image under the toolbar. */
	public LayoutMode getLayoutMode() {
		return SettingsManager.getINSTANCE().getLayoutMode() == 0 ? LayoutMode.TITLE_IMAGE : LayoutMode.WITHOUT_TITLE_IMAGE;
	}

	public void init(FragmentActivity _activity, int _containerId, OnPageChanged _onPageChanged) {
		if (m_activity != _activity) {
			m_fragments.clear();
			m_currentFragment = null;
			m_currentTappId = 0;
		}
		m_activity = _activity;
		m_containerId = _containerId;
		m_onPageChanged = _onPageChanged;
	}

	public Fragment getCurrentFragment() {
		return m_currentFragment;
	}

	public int getCurrentTappId() {
		return m_currentTappId;
	}

	/**
	 * Shows the tapp's fragment (made on first use).
	 *
	 * @param _params    URL parameters: a tapp already shown loads its page again with them
	 * @param _uiChoosen the user picked the tapp in the drawer, which closes now
	 */
	public void selectTapp(Tab _tapp, String _params, boolean _uiChoosen) {
		if (m_activity == null || _tapp == null || m_activity.isFinishing()) {
			return;
		}
		int tappId = _tapp.getTappID();
		Fragment fragment = m_fragments.get(tappId);
		if (fragment == null) {
			fragment = TabManager.createViewFragment(_tapp);
			m_fragments.put(tappId, fragment);
		} else if (!TextUtils.isEmpty(_params) && fragment instanceof NewURLFragment && ((NewURLFragment) fragment).getWebView() != null) {
			((NewURLFragment) fragment).getWebView().loadUrl(_tapp.getUrl());
		}
		Fragment last = m_currentFragment;
		int lastTappId = m_currentTappId;
		m_currentFragment = fragment;
		m_currentTappId = tappId;
		if (_uiChoosen && m_activity instanceof SlitteActivity && ((SlitteActivity) m_activity).m_DrawerLayout != null) {
			((SlitteActivity) m_activity).m_DrawerLayout.closeDrawers();
		}
		// told before the fragment is shown: a fragment shown again has its page resumed here
		// (its own onResume follows)
		if (m_onPageChanged != null) {
			m_onPageChanged.onPageChanged(fragment, last, tappId, lastTappId);
		}
		if (fragment != last) {
			m_activity.getSupportFragmentManager().beginTransaction().replace(m_containerId, fragment).commitAllowingStateLoss();
			m_activity.getSupportFragmentManager().executePendingTransactions();
		}
	}

	/** A tapp with the EXCLUSIVE view mode opens on its own screen. */
	public void startExclusiveView(Activity _activity, Tab _tapp) {
		Intent intent = new Intent(_activity, ExclusiveActivity.class);
		intent.putExtra("INTENT_EXTRA_TAPP", _tapp);
		_activity.startActivity(intent);
	}

	/** A home-screen shortcut to the tapp shown now. */
	public void createShortcut() {
		Tab tab = TabManager.getINSTANCE().getTapp(m_currentTappId);
		if (tab == null && m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).getWebView() != null) {
			tab = (Tab) ((NewURLFragment) m_currentFragment).getWebView().getTag();
		}
		if (tab != null) {
			ShortcutBuilder.createShortcut(tab);
		}
	}

	/** @return true when the current tapp went back in its own page history */
	public boolean onBackPressed() {
		if (m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).getWebView() != null
				&& ((NewURLFragment) m_currentFragment).getWebView().canGoBack()) {
			((NewURLFragment) m_currentFragment).getWebView().goBack();
			return true;
		}
		return false;
	}

	/** A QR code scan's result goes to the current tapp. */
	public void onActivityResult(Intent _intent) {
		if (m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).getWebView() != null) {
			((NewURLFragment) m_currentFragment).getWebView().fireQRCodeResult(
					_intent != null ? _intent.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT) : null);
		}
	}

	public void pullToRefresh(boolean _on) {
		if (m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).getRefreshableView() != null) {
			((NewURLFragment) m_currentFragment).getRefreshableView().disablePullToRefresh(_on);
		}
	}

	public View getRootView() {
		return m_activity != null ? m_activity.getWindow().getDecorView().getRootView() : null;
	}

	/** The app went to the background: the current tapp's page is told it is hidden. */
	public void onBackground() {
		if (m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).getWebView() != null) {
			((NewURLFragment) m_currentFragment).getWebView().getChaynsCalls().tappVisibilityChanged("onBlur");
		}
	}

	public void onRestart() {
		if (m_currentFragment instanceof NewURLFragment && ((NewURLFragment) m_currentFragment).getWebView() != null) {
			((NewURLFragment) m_currentFragment).getWebView().getChaynsCalls().tappVisibilityChanged("onFocus");
		}
	}

	public void onStop() {
		if (m_activity != null && m_activity.isFinishing()) {
			onDestroy();
		}
	}

	public void onDestroy() {
		m_fragments.clear();
		m_currentFragment = null;
		m_currentTappId = 0;
		m_activity = null;
		m_onPageChanged = null;
	}
}
