package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * The UI area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface UIFactory {
    void onBackButtonPressed();
    void registerRefreshRequest(Callback<Void> callback);
    void forceRerenderWebview();
    void registerSetAdminSwitch(Callback<Integer> callback);
    void registerBackButtonClick(Callback<Void> callback);
    void unregisterBackButtonClick();
    void showCaptionButton(String text, Callback<Void> callback);
    void hideCaptionButton();
    void setKeepScreenOn(boolean status);
    void showInteractionIndicator(int zIndex, int padding, boolean resetOnClick, String color, String overlay, Callback<Void> callback);
    void hideInteractionIndicator();
    void showFABButton(String text, int textSize, String icon, String color, String colorText, UpdateFloatingActionButtonCall.Progress progress, UpdateFloatingActionButtonCall.FAB_POSITION position, int animationTimeout, Callback<Void> callback);
    void hideFABButton();
    void setScreenOrientation(int orientation);
    int getScreenOrientation();
    int getSavedScreenOrientation();
    void saveScreenOrientation(int orientation);
    void enablePTR(boolean enable);
    void toggleTitleImage(boolean status);
    void showWaitcursor(boolean status);
    void showAppInfo();
    void geoLocationRequest(boolean showAppInfo, Callback<Boolean> callback);
}
