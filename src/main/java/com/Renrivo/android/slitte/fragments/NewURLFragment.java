/*
 * Hosts a swipe-to-refresh web view for one Tab and keeps it across configuration changes by
 * retaining the fragment instance. The view hierarchy is built only once and cached in m_rootView.
 * onPause saves the web view state and its tab into m_webViewBundle, and the presence of that
 * bundle later decides whether onCreate reads the tab from the arguments and whether onCreateView
 * restores or loads. In kiosk mode, onResume and onPause register and unregister the web view on
 * the EventBus instead of resuming and pausing it. On resume, the fragment also delivers grouped
 * push notifications to the page as JavaScript events and forwards scroll deltas to
 * SlitteActivity.
 */
package com.Renrivo.android.slitte.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.c2dm.C2DMMessageManager;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ActionBarManager;
import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.Renrivo.android.slitte.web.IChaynsWebView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class NewURLFragment extends BaseFragment implements ChaynsWebView.OnScrollWebViewCallback, ActionBarManager.FreakyScrolling, IChaynsWebView.CallBridge {

	/**
	 * Filled by each onPause; while it is null, the tab is read from the arguments and the URL is
	 * loaded fresh.
	 */
	private Bundle m_webViewBundle;
	/**
	 * True between onResume and onPause; scroll events are forwarded only while it is set.
	 */
	private boolean mTappVisibile;
	private int lastScrollY;
	private ChaynsSwipeToRefreshWebView m_webView;
	private View m_dummyHeader;
	private RelativeLayout m_rootView;
	private ProgressBar mpbURLTabLoading;
	private boolean m_IamKioskMode;
	/**
	 * Set by forceLoad and consumed by the next onCreateView that loads.
	 */
	private boolean m_forceReload;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, so fields like m_webViewBundle and m_rootView
		// outlive the view.
		setRetainInstance(true);
		Bundle bundleArgs = getArguments();

		if (bundleArgs != null) {
			// Once a bundle exists the fragment has been paused at least once, so the retained
			// mTab is kept rather than replaced from the arguments.
			if (m_webViewBundle == null){
				// Reconstruct the tab only when webviewBundle NOT exists, else the Tab exists
				try {
					mTab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Mark the tab of a retained webview as not loaded
		if (getWebView() != null && getWebView().getTag() instanceof Tab) {
			((Tab)getWebView().getTag()).setUrlLoaded(false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Because the instance is retained, later calls return the cached root without rebuilding
		// the web view.
		if (m_rootView == null) {

			m_rootView = (RelativeLayout) inflater.inflate(R.layout.url_tapp_fragment, container, false);
			RelativeLayout rlTappPlaceholderContainer = (RelativeLayout)m_rootView.findViewById(R.id.rlTappPlaceholderContainer);
			mpbURLTabLoading = (ProgressBar)m_rootView.findViewById(R.id.pbURLTabLoading);
			FloatingActionButton fabWebView = (FloatingActionButton) m_rootView.findViewById(R.id.fabWebView);

			Tab tab;
			// The tab attached to an existing web view takes precedence over mTab, and the chosen
			// tab must not be null by this point.
			if (getWebView()!=null && getWebView().getTag()instanceof Tab) {
				tab = (Tab) getWebView().getTag();
			}else {
				tab = mTab;
			}

			mpbURLTabLoading.setBackgroundColor(tab.isChaynsIdTapp() ? Color.WHITE : ColorManager.getINSTANCE().getProgressBarBackground());
			mpbURLTabLoading.getProgressDrawable().setColorFilter(tab.isChaynsIdTapp() ? ColorManager.getINSTANCE().getChaynsIDIcon() : ColorManager.getINSTANCE().getProgressBarLoading(), android.graphics.PorterDuff.Mode.SRC_ATOP);
			rlTappPlaceholderContainer.setTag(tab);

			// Any previous web view is destroyed before a new one replaces it.
			if(getWebView()!=null) {
				getWebView().destroy();
			}

			m_webView = new ChaynsSwipeToRefreshWebView(getActivity(), rlTappPlaceholderContainer, mpbURLTabLoading, fabWebView, this, tab);

			m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
			m_dummyHeader = m_rootView.findViewById(R.id.llUrlTappContainer);
			((LinearLayout)m_rootView.findViewById(R.id.llUrlTappContainer)).addView(m_webView);
			if(getWebView() != null) {
				getWebView().setIamKioskMode(m_IamKioskMode);
			}

			if (tab.isInjectHeader()){
				// Position the progress bar below the header
				m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight()+50);
				m_webView.getRefreshView().setOnScrollListener(this);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mpbURLTabLoading.getLayoutParams();
				params.setMargins(0,ActionBarManager.getActionBarHeight(),0,0);
				mpbURLTabLoading.setLayoutParams(params);
			}

			// The marker is matched case-insensitively anywhere in the tab URL.
			if (tab.getUrl() != null && tab.getUrl().toLowerCase().contains("##disablepulltorefresh##")) {
				m_webView.disablePullToRefresh(false);
			}


			// Without saved state, a loaded flag is stale, so it is cleared on both the chosen tab
			// and the new web view's tag.
			if (m_webViewBundle == null && tab.isUrlLoaded()){
				tab.setUrlLoaded(false);
				((Tab)getWebView().getTag()).setUrlLoaded(false);
			}

			// The URL is loaded only for an unloaded tab that loads on first show or was forced.
			// Saved state is restored instead of loading whenever a bundle exists, and it is also
			// restored when no load is due.
			if (!tab.isUrlLoaded() && (tab.loadOnFirstShow() || m_forceReload)) {
				m_forceReload = false;
				if (m_webViewBundle != null) {
					m_webView.restoreState(m_webViewBundle);
				} else {
					getWebView().loadUrl(tab.getUrl());
					((Tab)getWebView().getTag()).setUrlLoaded(true);
				}
			} else if (m_webViewBundle != null) {
				m_webView.restoreState(m_webViewBundle);
			}
		}
		return m_rootView;
	}

	/**
	 * Re-injects the header and reapplies the action-bar-height offsets, for example after that
	 * height changes.
	 */
	public void recalculateView() {
		if (getWebView() != null) {
			getWebView().injectHeader();

			if (mTab != null && mTab.isInjectHeader() && m_webView != null && mpbURLTabLoading != null) {
				//adjust the offsets anyway
				m_webView.setProgressViewOffset(true, ActionBarManager.getActionBarHeight(), ActionBarManager.getActionBarHeight() + 50);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mpbURLTabLoading.getLayoutParams();
				params.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0);
				mpbURLTabLoading.setLayoutParams(params);
			}
		}
	}

	/**
	 * Forces Rerendering of the webview
	 */
	public void forceRerenderWebview() {
		try {
			final LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
			// The margin is read from the view's current params.
			final Integer old = layoutParam.bottomMargin;
			layoutParam.bottomMargin = 10;

			m_webView.setLayoutParams(layoutParam);
			// The Handler needs a Looper on the calling thread. After 100 ms it puts back the
			// margin that was saved before the change, and the brief layout change forces the web
			// view to redraw.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					layoutParam.bottomMargin = old;
					m_webView.setLayoutParams(layoutParam);
				}
			}, 100);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			Logger.d("savedInstanceState war nicht null");
		}

		if (mTab == null) {
			Log.e("URLFragment: ", "Args waren null!");
		} else if (TextUtils.isEmpty(mTab.getUrl())) {
			Log.i("URLFragment: ", "Kein URLTab");
		} else {
			if (mTab != null){
				// Only tabs with a non-empty URL get the chaynsID background.
				if (mTab.isChaynsIdTapp() && getView() != null) {
					getView().setBackgroundColor(ColorManager.getINSTANCE().getChaynsIDTappBackground());
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mTappVisibile = true;
		if (mTab != null) {
			// The tapp id is published to both SlitteApp and TabManager so that each sees the
			// visible tapp.
			SlitteApp.setCurrentTappId(mTab.getTappID());
			TabManager.getINSTANCE().setCurrentTappId(mTab.getTappID());
		}
		if (getWebView() != null) {
			try {
				if (!m_IamKioskMode) {
					getWebView().onResume();
				} else {
					try {
						EventBus.getInstance().register(getWebView());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (mTab != null && mTab.getTappID() > 0) {
				final ChaynsWebView webView = m_webView == null? null: m_webView.getRefreshView();
				// Pushes are delivered only while the page is not loading.
				if (webView != null && !m_webView.getRefreshView().isWebViewLoading()) {
					ArrayList<JsonPushEventModel> pushEventModels = C2DMMessageManager.getInstance().getAndRemoveGroupedNotifications(String.valueOf(mTab.getTappID()));
					if (pushEventModels != null && pushEventModels.size() > 0) {
						for (JsonPushEventModel pushEventModel : pushEventModels) {
							if (pushEventModel != null) {
								// Each model is serialized by Gson into chaynsData and dispatched
								// on window as a bubbling 'chaynsPush' CustomEvent through a
								// javascript: URL.
								String pushReg = "var chaynsEventPush = new CustomEvent('chaynsPush',{bubbles: true});";
								pushReg += "if (typeof chaynsEventPush != 'undefined'){chaynsEventPush.chaynsData = " + new Gson().toJson(pushEventModel) + ";window.dispatchEvent(chaynsEventPush);}";
								getWebView().loadUrl("javascript:" + pushReg);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mTappVisibile = false;
		if (getWebView() != null) {
			try {
				if (!m_IamKioskMode) {
					getWebView().onPause();
				} else {
					try {
						EventBus.getInstance().unregister(getWebView());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// A fresh bundle is made on every pause and stores the tab under the same key that
			// onCreate reads from the arguments.
			m_webViewBundle = new Bundle();
			Tab tab = ((Tab) getWebView().getTag());
			m_webViewBundle.putParcelable("TAB_ARGS_PARCEL", tab);
			getWebView().saveState(m_webViewBundle);
		}
	}

	public ChaynsWebView getWebView() {
		return m_webView != null? m_webView.getRefreshView(): null;
	}

	public ChaynsSwipeToRefreshWebView getRefreshableView() {
		return m_webView;
	}


	public void setTab(Tab _tab) {
		mTab = _tab;
		// The web view's tag is kept equal to mTab, because onCreateView prefers the tag.
		if (getWebView() != null) {
			getWebView().setTag(mTab);
		}
	}

	@Override
	public int getFABMargin() {
		return 0;
	}

	public void forceLoad() {
		m_forceReload = true;
	}

	@Override
	public void onScroll(int scrollX, int scrollY) {
		// Example: last 100, now 160 passes a delta of -60, so scrolling down is negative.
		if (mTappVisibile) {
			if (getActivity() instanceof SlitteActivity) {
				if (!TabManager.getINSTANCE().getMenuOpened()) {
					((SlitteActivity) getActivity()).onTappScroll(-(scrollY - lastScrollY), scrollY);
				}
			}
			// Updated even while the menu is open, so the first delta after it closes does not
			// jump.
			lastScrollY = scrollY;
		}
	}

	public void onVisible() {
		// The web view is scrolled to the top only when the activity's own scroll is at or above
		// 0.
		if (getActivity() instanceof SlitteActivity && getWebView() != null && ((SlitteActivity) getActivity()).getScrollY() <= 0) {
			getWebView().scrollTo(0, 0);
		}
	}

	public void setIamKioskMode(boolean iamKioskMode) {
		// Stored so that a web view created later in onCreateView gets the same mode.
		m_IamKioskMode = iamKioskMode;
		if(getWebView() != null) {
			getWebView().setIamKioskMode(iamKioskMode);
		}
	}
	//region callBridge

	@Override
	public void scrollView(int y) {
		if (getWebView() != null) {
			getWebView().scrollTo(0, y);
		}
	}

	@Override
	public void setMenuOpened(boolean opened) {
		menuOpend = opened;
	}
	//endregion
}
