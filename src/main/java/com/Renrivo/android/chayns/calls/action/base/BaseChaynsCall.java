package com.Renrivo.android.chayns.calls.action.base;

import android.graphics.Color;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.google.gson.Gson;

/**
 * A call of the page, read by Gson from the "value" of its call string. call() hands it to the
 * call interface (ChaynsCalls); answers go back through injectJavascript.
 */
public abstract class BaseChaynsCall {

    private static final Gson GSON = new Gson();

    public abstract void call(BaseCallsInterface _requestHandler);

    /**
     * Hands _result to the page: the web view loads "javascript:<callback>(<result as JSON>)" on its
     * own thread. Without a callback name the page asked for no answer, and nothing is sent.
     */
    public static void injectJavascript(final BaseCallsInterface _requestHandler, String _callback, Object _result) {
        if (_callback == null || _callback.length() == 0) {
            return;
        }
        final String url = "javascript:" + _callback + "(" + GSON.toJson(_result) + ")";
        _requestHandler.getWebView().post(new Runnable() {
            @Override
            public void run() {
                _requestHandler.getWebView().loadUrl(url);
            }
        });
    }

    /**
     * A callback that hands the factory's answer to the page function _callback as it is.
     */
    protected static <T> Callback<T> answer(final BaseCallsInterface _requestHandler, final String _callback) {
        return value -> injectJavascript(_requestHandler, _callback, value);
    }

    /**
     * A colour the page sent as "#RRGGBB" or "#AARRGGBB" (the "#" may be left out), or
     * Integer.MIN_VALUE for none or one that doesn't parse.
     */
    protected static int parseColor(String _color) {
        if (_color != null && _color.length() > 0) {
            try {
                return Color.parseColor(_color.startsWith("#") ? _color : "#" + _color);
            } catch (IllegalArgumentException e) {
                // not a colour: treated as none
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * The constant at _index, the page's number for it, or _default when the number names none.
     */
    protected static <E extends Enum<E>> E enumAt(E[] _values, int _index, E _default) {
        return _index >= 0 && _index < _values.length ? _values[_index] : _default;
    }
}
