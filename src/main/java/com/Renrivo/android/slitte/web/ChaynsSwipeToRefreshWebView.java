/*
 * Wraps a ChaynsWebView in a swipe-to-refresh layout. A pull reloads the tab's URL without cache,
 * and the web view, which receives this object as its ICallback, ends the spinner through
 * callback(). restoreState rebuilds the view from a saved Bundle, sets the tab read from it as the
 * tag and hides the placeholder container.
 */
package com.Renrivo.android.slitte.web;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.BaseSwipeToRefresh;

public class ChaynsSwipeToRefreshWebView extends BaseSwipeToRefresh<ChaynsWebView, RelativeLayout, ProgressBar, FloatingActionButton, IChaynsWebView.CallBridge> implements SwipeRefreshLayout.OnRefreshListener, ICallback {
    private View rlTappPlaceholderContainer;

    public ChaynsSwipeToRefreshWebView(Context context, RelativeLayout view, ProgressBar _progressbar, FloatingActionButton _fabButton, IChaynsWebView.CallBridge callBridge, Tab tab) {
        super(context, view, _progressbar, _fabButton, callBridge, tab);
        this.rlTappPlaceholderContainer = view;
        // Only this constructor registers itself as the refresh listener; the AttributeSet
        // constructor does not.
        setOnRefreshListener(this);
    }

    public ChaynsSwipeToRefreshWebView(Context context, AttributeSet attrs, RelativeLayout view) {
        super(context, attrs);
        this.rlTappPlaceholderContainer = view;
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context) {
        return new ChaynsWebView(context);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, RelativeLayout view, Tab tab) {
        this.rlTappPlaceholderContainer = view;
        return new ChaynsWebView(context, view, null, null, this, tab, null);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, RelativeLayout view, ProgressBar progressBar, FloatingActionButton fabButton, IChaynsWebView.CallBridge callBridge, Tab tab) {
        // Passes this as the ICallback, so the web view can stop the refresh spinner by calling
        // callback().
        return new ChaynsWebView(context, view, progressBar, fabButton, this, tab, callBridge);
    }

    @Override
    protected ChaynsWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new ChaynsWebView(context, attrs);
    }

    @Override
    public void onRefresh() {
        // A reload needs a Tab tag, since its URL is what gets loaded.
        if ((getRefreshView().getTag() instanceof Tab) && getRefreshView().getTag() != null) {
            final Tab tab = (Tab) getRefreshView().getTag();
            getRefreshView().reset();
            // Re-attach the web view to its scroll container
            if (getRefreshView().getParent() instanceof NestedScrollView) {
                NestedScrollView nestedScrollView = (NestedScrollView) getRefreshView().getParent();
                if (nestedScrollView != null) {
                    nestedScrollView.removeAllViews();
                    nestedScrollView.addView(getRefreshView());
                }
            }
            // The watchdog is cleared before the load starts.
            getRefreshView().getChaynsCalls().setWatchDog(null);
            // The no-cache mode is not reset here after the load.
            getRefreshView().getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // When the load reports back, the URL parameter stored for this tab's tapp ID is
            // dropped.
            getRefreshView().loadUrl(tab.getUrl(), new ICallback() {
                @Override
                public void callback() {
                    if (tab != null) {
                        SlitteApp.removeTappURLParam(tab.getTappID());
                    }
                }
            });
        }
        // The spinner is turned on even when the tag is not a Tab and no load starts.
        setRefreshing(true);
    }

    @Override
    public void callback() {
        setRefreshing(false);
    }

    public void disablePullToRefresh(boolean _disablePullToRefresh) {
        setEnabled(_disablePullToRefresh);
    }

    /**
     * The bundle must hold the Tab under the key "TAB_ARGS_PARCEL"; the view is marked as
     * restored, made visible, and the placeholder is hidden.
     */
    public void restoreState(Bundle _bundle) {
        getRefreshView().restoreState(_bundle);
        getRefreshView().setVisibility(View.VISIBLE);
        getRefreshView().setIsRestoredState(true);
        Tab tab = (Tab) _bundle.getParcelable("TAB_ARGS_PARCEL");
        getRefreshView().setTag(tab);
        if (this.rlTappPlaceholderContainer != null) {
            this.rlTappPlaceholderContainer.setVisibility(View.GONE);
        }
    }
}
