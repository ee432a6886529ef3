package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.TabManager;

/**
 * A screen that shows one page in a tapp fragment (NewURLFragment) under a toolbar with a back
 * button: a tapp (INTENT_EXTRA_TAPP) or a URL (INTENT_EXTRA_URL_EXTERN, titled INTENT_EXTRA_TITLE)
 * that is shown as a page of the tapp the user is in.
 */
public class BaseFragmentWebActivity extends BaseFragmentActivity {

	public static final String INTENT_EXTRA_TAPP = "INTENT_EXTRA_TAPP";

	protected NewURLFragment m_fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		Toolbar toolbar = (Toolbar) findViewById(R.id.tbWeb);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		m_waitCursor = (ProgressBar) findViewById(R.id.pbWebActivity);

		Tab tab = getTab();
		if (tab != null) {
			setTitle(tab.getText());
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flWebContainer);
			if (fragment instanceof NewURLFragment) {
				m_fragment = (NewURLFragment) fragment;
			} else {
				m_fragment = (NewURLFragment) TabManager.createViewFragment(tab);
				getSupportFragmentManager().beginTransaction().replace(R.id.flWebContainer, m_fragment).commitNow();
			}
		}
	}

	/** The tapp to show, from the intent. */
	protected Tab getTab() {
		Tab tab = getIntent().getParcelableExtra(INTENT_EXTRA_TAPP);
		String url = getIntent().getStringExtra(INTENT_EXTRA_URL_EXTERN);
		if (tab == null && !TextUtils.isEmpty(url)) {
			String title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
			Object icon = getIntent().getExtras().get("INTENT_EXTRA_ICON");
			Tab current = TabManager.getINSTANCE().getTapp(TabManager.getINSTANCE().getCurrentTappId());
			if (!(icon instanceof String) && current != null) {
				icon = current.getIcon();
			}
			tab = new Tab(TabManager.getINSTANCE().getCurrentTappId(), title, url, icon instanceof String ? (String) icon : "fa-globe");
		}
		return tab;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		if (m_fragment != null && m_fragment.getWebView() != null && m_fragment.getWebView().canGoBack()) {
			m_fragment.getWebView().goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void forceRerenderWebview() {
		if (m_fragment != null) {
			m_fragment.forceRerenderWebview();
		}
	}

	public void pulltoRefresh(boolean _enabled) {
		if (m_fragment != null && m_fragment.getRefreshableView() != null) {
			m_fragment.getRefreshableView().disablePullToRefresh(_enabled);
		}
	}
}
