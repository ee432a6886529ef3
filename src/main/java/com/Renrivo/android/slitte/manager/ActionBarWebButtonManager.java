package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.events.OnSaveWebButtonMethodEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

/**
 * The caption button a tapp page puts into the action bar (toolbar R.id.tbMain of the page's
 * activity, R.id.tbWeb on a page's own screen): the button's text and what a tap does, the page's
 * JS function or its callback. The last button of each tapp is kept, so that a page can hide it
 * and show it again.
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
            Activity activity = (Activity) holder.webView.getContext();
            Toolbar toolbar = (Toolbar) activity.findViewById(activity.findViewById(R.id.tbMain) != null ? R.id.tbMain : R.id.tbWeb);
            if (toolbar != null) {
                // a view of the toolbar, not an item of its menu: the activity rebuilds its menu
                // (drawer opened or closed) and would drop the button with it. The main screen's
                // own toolbar content fills the toolbar: there the button goes before its icons.
                View icons = toolbar.findViewById(R.id.tbOverflow);
                ViewGroup bar = icons != null ? (ViewGroup) icons.getParent() : toolbar;
                View old = toolbar.findViewById(R.id.menu_item_caption_button);
                if (old != null) {
                    ((ViewGroup) old.getParent()).removeView(old);
                }
                if (_event.isShow()) {
                    final WebButtonDataHolder button = holder;
                    TextView view = new TextView(activity);
                    view.setId(R.id.menu_item_caption_button);
                    view.setText(button.strButtonText);
                    view.setTextAppearance(activity, R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu);
                    view.setTextColor(Color.WHITE);
                    view.setGravity(Gravity.CENTER);
                    int padding = activity.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_content_inset_material);
                    view.setPadding(padding, 0, padding, 0);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View _view) {
                            button.onClick();
                        }
                    });
                    bar.addView(view, 0, icons != null ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                            : new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.END));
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
