package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.icons.IconManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

/**
 * Shows one snackbar at a time at the bottom of a container view: an optional icon, the message and
 * an optional action. It closes by itself after its duration unless it is permanent, or through
 * hideSnackbar; then the close callback runs. A click on the action closes it and runs the action
 * listener instead of the close callback.
 */
public class SnackbarManager {

    /**
     * How long a snackbar stays when its options give no duration, in milliseconds.
     */
    private static final int DEFAULT_DURATION = 3000;

    private static SnackbarManager INSTANCE;

    private View m_snackbar;
    private ICallback m_closeCallback;
    private Runnable m_autoHide;

    public static synchronized SnackbarManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new SnackbarManager();
        }
        return INSTANCE;
    }

    public void showSnackbar(View _container, Options _options, View.OnClickListener _actionListener) {
        showSnackbar(_container, _options, _actionListener, null);
    }

    /**
     * Replaces a snackbar that is showing (without its close callback). Nothing is shown when the
     * container is no ViewGroup.
     */
    public void showSnackbar(View _container, Options _options, final View.OnClickListener _actionListener, ICallback _closeCallback) {
        if (!(_container instanceof ViewGroup) || _options == null) {
            return;
        }
        removeSnackbar();
        Context context = _container.getContext();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());

        LinearLayout snackbar = new LinearLayout(context);
        snackbar.setOrientation(LinearLayout.HORIZONTAL);
        snackbar.setGravity(Gravity.CENTER_VERTICAL);
        snackbar.setPadding(padding, padding, padding, padding);
        snackbar.setBackgroundColor(_options.m_backgroundColor != Integer.MIN_VALUE ? _options.m_backgroundColor : Color.rgb(0x32, 0x32, 0x32));
        // a click on the bar itself goes nowhere else
        snackbar.setClickable(true);

        String icon = IconManager.getINSTANCE().getFontAwesomeIcon(_options.m_icon);
        if (!icon.isEmpty()) {
            IconTextView itvIcon = new IconTextView(context);
            itvIcon.setText(icon);
            itvIcon.setTextColor(_options.m_iconColor != Integer.MIN_VALUE ? _options.m_iconColor : Color.WHITE);
            itvIcon.setPadding(0, 0, padding, 0);
            snackbar.addView(itvIcon);
        }

        TextView tvMessage = new TextView(context);
        tvMessage.setText(_options.m_messageId != 0 ? context.getString(_options.m_messageId) : _options.m_message);
        tvMessage.setTextColor(_options.m_messageColor != Integer.MIN_VALUE ? _options.m_messageColor : Color.WHITE);
        snackbar.addView(tvMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        String action = _options.m_actionId != 0 ? context.getString(_options.m_actionId) : _options.m_action;
        if (action != null && !action.isEmpty()) {
            TextView tvAction = new TextView(context);
            tvAction.setText(action);
            tvAction.setAllCaps(true);
            tvAction.setTextColor(_options.m_actionColor != Integer.MIN_VALUE ? _options.m_actionColor : Color.YELLOW);
            tvAction.setPadding(padding, 0, 0, 0);
            tvAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSnackbar();
                    if (_actionListener != null) {
                        _actionListener.onClick(v);
                    }
                }
            });
            snackbar.addView(tvAction);
        }

        ViewGroup container = (ViewGroup) _container;
        ViewGroup.LayoutParams params;
        if (container instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        container.addView(snackbar, params);
        m_snackbar = snackbar;
        m_closeCallback = _closeCallback;

        if (!_options.m_permanent) {
            final View shown = snackbar;
            m_autoHide = new Runnable() {
                @Override
                public void run() {
                    if (m_snackbar == shown) {
                        hideSnackbar();
                    }
                }
            };
            snackbar.postDelayed(m_autoHide, _options.m_duration > 0 ? _options.m_duration : DEFAULT_DURATION);
        }
    }

    /**
     * Closes the snackbar that is showing, if any, and runs its close callback.
     */
    public void hideSnackbar() {
        ICallback closeCallback = m_closeCallback;
        boolean shown = m_snackbar != null;
        removeSnackbar();
        if (shown && closeCallback != null) {
            closeCallback.callback();
        }
    }

    private void removeSnackbar() {
        if (m_snackbar != null) {
            m_snackbar.removeCallbacks(m_autoHide);
            if (m_snackbar.getParent() instanceof ViewGroup) {
                ((ViewGroup) m_snackbar.getParent()).removeView(m_snackbar);
            }
        }
        m_snackbar = null;
        m_closeCallback = null;
        m_autoHide = null;
    }

    /**
     * What a snackbar shows. Colours left at Integer.MIN_VALUE keep the snackbar's own; a text given
     * as a resource id wins over a string. The duration is in milliseconds (0: the default).
     */
    public static class Options {
        private String m_message;
        private int m_messageId;
        private int m_messageColor = Integer.MIN_VALUE;
        private String m_icon;
        private int m_iconColor = Integer.MIN_VALUE;
        private String m_action;
        private int m_actionId;
        private int m_actionColor = Integer.MIN_VALUE;
        private int m_backgroundColor = Integer.MIN_VALUE;
        private boolean m_permanent;
        private int m_duration;

        public Options setMessage(String _message) {
            m_message = _message;
            return this;
        }

        public Options setMessageId(int _messageId) {
            m_messageId = _messageId;
            return this;
        }

        public Options setMessageColor(int _color) {
            m_messageColor = _color;
            return this;
        }

        public Options setIcon(String _icon) {
            m_icon = _icon;
            return this;
        }

        public Options setIconColor(int _color) {
            m_iconColor = _color;
            return this;
        }

        public Options setAction(String _action) {
            m_action = _action;
            return this;
        }

        public Options setActionId(int _actionId) {
            m_actionId = _actionId;
            return this;
        }

        public Options setActionColor(int _color) {
            m_actionColor = _color;
            return this;
        }

        public Options setBackgroundColor(int _color) {
            m_backgroundColor = _color;
            return this;
        }

        public Options setPermanent(boolean _permanent) {
            m_permanent = _permanent;
            return this;
        }

        public Options setDuration(int _duration) {
            m_duration = _duration;
            return this;
        }
    }
}
