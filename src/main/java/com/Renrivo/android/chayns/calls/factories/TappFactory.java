package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.OnTappVisibilityChanged;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The Tapp area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface TappFactory {
    void registerJSErroListener(String filter, Callback<AddErrorListenerCall.AddErrorListenerCallResponse> callback);
    void setWatchDog(WatchdogCall.WatchDogOptions options);
    void registerTappVisibilityChange(Callback<OnTappVisibilityChanged.TappEvent> callback);
    int getWebViewBackgroundColor();
    int getWebViewScrollMode();
    void setWebViewBackgroundColor(int color);
    void setWebViewOverScrollMode(int scrollMode);
}
