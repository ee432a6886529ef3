package com.Renrivo.android.slitte.widgets.dialogs.callbacks;

/**
 * The dialogs' result callback; the same shape as the app's utils.callbacks.IValueCallback, so an
 * implementation serves both.
 */
public interface IValueCallback<T> extends com.Renrivo.android.slitte.utils.callbacks.IValueCallback<T> {
}
