package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * The caption button a tapp page puts into the action bar (toolbar R.id.tbMain of the page's
 * activity): the button's text and what a tap does, the page's JS function or its callback. The
 * last button of each tapp is kept, so that a page can hide it and show it again.
 */
public class ActionBarWebButtonManager {

    private static ActionBarWebButtonManager INSTANCE;

    private final SparseArray<WebButtonDataHolder> m_buttons = new SparseArray<>();

    private ActionBarWebButtonManager() {
        EventBus.getInstance().register(this);
    }

    public static synchronized ActionBarWebButtonManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActionBarWebButtonManager();
        }
        return INSTANCE;
    }

    public WebButtonDataHolder getButton(int _tappId) {
        return m_buttons.get(_tappId);
    }

    @Subscribe
    public void onSaveWebButtonMethodEvent(OnSaveWebButtonMethodEvent _event) {
        int tappId = _event.getTab() != null ? _event.getTab().getTappID() : 0;
        WebButtonDataHolder holder = _event.getDataHolder();
        if (holder != null) {
            m_buttons.put(tappId, holder);
        } else {
            holder = m_buttons.get(tappId);
        }
        if (holder != null && holder.webView != null && holder.webView.getContext() instanceof Activity) {
            Toolbar toolbar = (Toolbar) ((Activity) holder.webView.getContext()).findViewById(R.id.tbMain);
            if (toolbar != null) {
                toolbar.getMenu().removeItem(R.id.menu_item_caption_button);
                if (_event.isShow()) {
                    final WebButtonDataHolder button = holder;
                    MenuItem item = toolbar.getMenu().add(Menu.NONE, R.id.menu_item_caption_button, Menu.NONE, button.strButtonText);
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem _item) {
                            button.onClick();
                            return true;
                        }
                    });
                }
            }
        }
    }

    public class WebButtonDataHolder {
        public String strButtonText;
        public String strMethodeName;
        public WebView webView;
        public Callback<Void> callback;

        /**
         * Runs the page's function, or answers its callback.
         */
        public void onClick() {
            if (!TextUtils.isEmpty(strMethodeName) && webView != null) {
                webView.loadUrl("javascript:" + strMethodeName);
            } else if (callback != null) {
                callback.callback(null);
            }
        }
    }
}
