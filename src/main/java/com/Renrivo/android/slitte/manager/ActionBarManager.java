package com.Renrivo.android.slitte.manager;

import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.chayns.api.models.Image;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.google.gson.Gson;

/**
 * The main screen's toolbar: moves it out of sight while a tapp scrolls down and back on the way
 * up (actionBarBig: the page is near its top), keeps the menu state and the title image state, and
 * shows the site's logo (PREF_ACTIONBAR_LOGO_IMAGE_DATA) or else its name.
 */
public class ActionBarManager {

	/** A fragment that scrolls with the toolbar and learns when the drawer opens. */
	public interface FreakyScrolling {
		void setMenuOpened(boolean opened);

		void scrollView(int y);
	}

	private final SlitteActivity m_activity;
	private final boolean m_withTitleImage;
	private final boolean m_hideOnScroll;
	private boolean m_titleImageHidden;
	private boolean m_menuOpened;
	/** How far the toolbar is moved out of sight (px, 0: fully shown). */
	private float m_scrollY;

	/** The page is scrolled near its top: the toolbar and app icon are shown big. */
	public boolean actionBarBig = true;

	/**
	 * @param _withTitleImage the site shows a title image under the toolbar
	 * @param _hideOnScroll   the toolbar moves out of sight while a tapp scrolls down
	 */
	public ActionBarManager(SlitteActivity _activity, boolean _withTitleImage, boolean _hideOnScroll) {
		m_activity = _activity;
		m_withTitleImage = _withTitleImage;
		m_hideOnScroll = _hideOnScroll;
	}

	/** The toolbar's height in px. */
	public static int getActionBarHeight() {
		return SlitteApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
	}

	/** The toolbar's height in the page's CSS pixels. */
	public static int getActionBarHeightForWebView() {
		return Math.round(getActionBarHeight() / SlitteApp.getAppContext().getResources().getDisplayMetrics().density);
	}

	private View getToolbar() {
		return m_activity.findViewById(R.id.tbMain);
	}

	public void openMenu() {
		m_menuOpened = true;
		showActionBar();
	}

	public void closeMenu() {
		m_menuOpened = false;
	}

	/**
	 * A tapp scrolled by _scrollDelta px (negative: down) to _currentScrollPosition.
	 */
	public void onTappScroll(int _scrollDelta, int _currentScrollPosition) {
		View toolbar = getToolbar();
		actionBarBig = _currentScrollPosition <= getActionBarHeight();
		if (!m_hideOnScroll || m_menuOpened || toolbar == null) {
			return;
		}
		m_scrollY = Math.max(0, Math.min(toolbar.getHeight(), m_scrollY - _scrollDelta));
		if (_currentScrollPosition <= 0) {
			m_scrollY = 0;
		}
		toolbar.setTranslationY(-m_scrollY);
	}

	public float getScrollY() {
		return m_scrollY;
	}

	public void showActionBar() {
		m_scrollY = 0;
		View toolbar = getToolbar();
		if (toolbar != null) {
			toolbar.animate().translationY(0).start();
		}
	}

	/** After a tapp change: the toolbar is shown in full again. */
	public void resizeActionBar() {
		actionBarBig = true;
		showActionBar();
	}

	/**
	 * @return true when the toolbar area changed its height (the fragment recalculates then)
	 */
	public boolean hideTitleImage(boolean _hide) {
		if (!m_withTitleImage || m_titleImageHidden == _hide) {
			return false;
		}
		m_titleImageHidden = _hide;
		return true;
	}

	public void onBackgroundImageUpdate(OnBackgroundImageUpdate _event) {
		if (_event.isNewImage()) {
			setLogo(m_activity.getSupportActionBar());
		}
	}

	/** The user's area changed (login, logout): the app icon is big only for a logged-in user. */
	public void onChaynsIDAreaUpdateEvent(Object _event) {
		m_activity.setAppIconSize(LoginManager.getInstance().isLoggedIn());
	}

	/** Shows the saved logo in the toolbar, or the site's name when there is none. */
	public void setLogo(ActionBar _actionBar) {
		if (_actionBar == null || _actionBar.getCustomView() == null) {
			return;
		}
		final ImageView ivToolbarLogo = (ImageView) _actionBar.getCustomView().findViewById(R.id.ivToolbarLogo);
		final TextView tvToolbarTitle = (TextView) _actionBar.getCustomView().findViewById(R.id.tvToolbarTitle);
		String json = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", (String) null);
		Image image = json != null ? new Gson().fromJson(json, Image.class) : null;
		if (image != null && !TextUtils.isEmpty(image.getUrl())) {
			NewImageLoader.getINSTANCE().loadImage(image.getUrl() + "?" + image.getTimestamp(), ivToolbarLogo, new ICallback() {
				@Override
				public void callback() {
					ivToolbarLogo.setVisibility(View.VISIBLE);
					tvToolbarTitle.setVisibility(View.GONE);
				}
			});
		} else {
			ivToolbarLogo.setVisibility(View.GONE);
			tvToolbarTitle.setVisibility(View.VISIBLE);
		}
	}

	public void onResume() {
		setLogo(m_activity.getSupportActionBar());
	}

	public void onPause() {
		showActionBar();
	}

	public void onConfigurationChanged() {
		showActionBar();
	}
}
