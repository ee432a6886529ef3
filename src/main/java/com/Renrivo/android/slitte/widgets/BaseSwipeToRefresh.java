/*
 * Hosts one child view inside a SwipeRefreshLayout, where a subclass supplies that child through
 * the createRefreshableView overload matching the constructor used. Each constructor stores the
 * context, gets the child from the subclass, then calls init. init makes the child fill the
 * layout, adds it, and picks the refresh spinner colors from the shared ColorManager instance.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.data.model.Tab;

public abstract class BaseSwipeToRefresh<T extends View, S extends View, K extends View, Z extends View, Y> extends SwipeRefreshLayout {

    private Context _context;
    private T m_refreshView;

    public BaseSwipeToRefresh(Context context) {
        super(context);
        _context = context;
        // This factory runs inside the superclass constructor, before any subclass field
        // initializers, so implementations cannot rely on their own instance fields being set yet.
        m_refreshView = createRefreshableView(context);
        init(false);
    }

    public BaseSwipeToRefresh(Context context, S placeholderContainer, K progressBar, Z fabButton, Y callBridge, Tab tab) {
        super(context);
        _context = context;
        if (m_refreshView != null) {
            ((WebView) m_refreshView).destroy();
            m_refreshView = null;
        }
        m_refreshView = createRefreshableView(context, placeholderContainer, progressBar, fabButton, callBridge, tab);
        // The tab decides the spinner color and must be non-null here.
        init(tab.isChaynsIdTapp());
    }

    public BaseSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        m_refreshView = createRefreshableView(context, attrs);
        init(false);
    }

    private void init(boolean chaynsIdTapp) {
        // MATCH_PARENT in both directions makes the child take the whole swipe area.
        m_refreshView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(m_refreshView);
        setColorSchemeColors(chaynsIdTapp ? ColorManager.getINSTANCE().getChaynsIDIcon() : ColorManager.getINSTANCE().getPullToRefresh());
    }

    public T getRefreshView() {
        // Never null once construction succeeds, because init dereferences it and a null from the
        // factory would throw there.
        return m_refreshView;
    }


    protected abstract T createRefreshableView(Context context);

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract T createRefreshableView(Context context, S placeholderContainer, K progressBar, Z fabButton, Y callBridge, Tab tab);

    protected abstract T createRefreshableView(Context context, S placeholderContainer, Tab tab);
}
