package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall;
import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL;
import com.Renrivo.android.chayns.calls.action.general.ShowPictureCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.Tapp;

import java.util.ArrayList;

/**
 * The UiAction area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface UiActionFactory {
    void closeCurrentView(CloseInternalURLCall.CloseInternalURLCallData data);
    void removeSubTapp(int tappID);
    void closeCurrentView();
    void createOrUpdateSubTapp(Tapp tapp);
    void createTappShortcut(String tappName, String tappIcon);
    void openInternalURL(String url, String title, boolean exclusiveView, ShowInternalURL.TYPE type, ShowInternalURL.ANIMATION animation, Callback<String> callback);
    void openExternalUrl(String url);
    void openExternalUrl(String siteId, String color, int colorMode, String tappIdUrl, String title, boolean noPushCheck, boolean login, String param);
    void selectAlbumById(long albumId);
    void selectAlbumByName(String name);
    void selectTappById(int tappID, String params);
    void selectTappByName(String name, String params);
    void selectTappByShowName(String showName, String params);
    void selectTappByPositition(int position, String params);
    void showImageViewer(int startIndex, ArrayList<String> images, ArrayList<ShowPictureCall.PictureItem> pictures);
    void vibrate(long[] pattern);
    void showVideo(String url);
    void refreshView(int type, boolean force);
    void showMyChaynsNotificationsDialog(String siteId, String locationId);
}
