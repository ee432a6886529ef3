package com.Renrivo.android.slitte.web;

import android.app.Activity;

import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall;
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.action.general.WatchdogCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.ICallsWebview;
import com.Renrivo.android.slitte.BaseFragmentActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.facebook.CallbackManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the factories of the JS bridge need of the web view a call came from: its activity and
 * tapp, the page callbacks held per ChaynsWebViewCallback, and the native parts (FAB, GPS,
 * watchdog, FTL, NFC, tokens) that belong to one view.
 */
public interface IChaynsWebView extends ICallsWebview {

    /** Shows ads or other bars around the web view: moves the FAB when their height changes. */
    interface AdContainerListener {
        void recalculateFABMargin();
    }

    /** The host of a web view: tells how far the FAB must stay above the bottom. */
    interface CallBridge {
        int getFABMargin();
    }

    void setCallback(ChaynsWebViewCallback _which, IValueCallback _callback);

    boolean hasCallback(ChaynsWebViewCallback _which);

    void removeCallback(ChaynsWebViewCallback _which);

    IValueCallback getCallback(ChaynsWebViewCallback _which);

    void removeCallbacks();

    Activity getActivity();

    void enableBluetoothScan(boolean _enable);

    Tab getTab();

    void setImageOptions(UploadImageCall.Options _imageOptions);

    UploadImageCall.Options getImageOptions();

    void setIsChoosePicture(boolean _value);

    boolean isChoosePicture();

    void setIsChaynsWebsite(boolean _value);

    boolean isChaynsWebsite();

    void setFileUploadServerUrl(String serverUrl);

    String getFileUploadServerUrl();

    CallbackManager getFacebookCallbackManager();

    BaseFragmentActivity.IActivityResult getActivityResult();

    void setTobitLoginExtraParams(String _extraParams);

    void setFBPermissions(ArrayList<String> _permissions);

    ArrayList<String> getFBPermissions();

    void setNFCSilentDisconnectCallback(String callback);

    String getNFCSilentDisconnectCallback();

    void setNFCRecognitionInterval(int interval);

    int getNFCRecognitionInterval();

    void setNFCRecognitionVibrate(boolean vibrate);

    boolean getNFCRecognitionVibrate();

    int getBackgroundColor();

    void setBackgroundColor(int backgroundColor);

    int getOverScrollMode();

    void setOverScrollMode(int overScrollMode);

    void addErrorListener(String _filter, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse> _callback);

    HashMap<String, IValueCallback<AddErrorListenerCall.AddErrorListenerCallResponse>> getErrorListener();

    void setWatchDog(WatchdogCall.WatchDogOptions options);

    WatchdogCall.WatchDogOptions getWatchDogOptions();

    void initNewURLTabCaptionButton(String name, Callback<Void> callback);

    void showFabButton(String _text, int textSize, String _icon, String _color, String colorText,
                       UpdateFloatingActionButtonCall.Progress progress,
                       UpdateFloatingActionButtonCall.FAB_POSITION position,
                       int animationTimeout, ICallback clickListener);

    void hideFabButton();

    void setKeepScreenOn(boolean keepScreenOn);

    void startLiveGeoLocation(boolean _permanent);

    void stopLiveGeoLocation();

    boolean isGPSPermanentScanning();

    boolean isGPSScanning();

    boolean isFTLRegistered();

    void enabledFTLGame(boolean enable);

    void tappVisibilityChanged(String... params);

    boolean checkAccessTokenChange();
}
