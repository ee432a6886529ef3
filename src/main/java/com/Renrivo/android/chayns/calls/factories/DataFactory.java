package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.action.general.FileUploadCall;
import com.Renrivo.android.chayns.calls.action.general.RefreshDataCall;
import com.Renrivo.android.chayns.calls.action.general.TakeHiddenPictureCall;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;
import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;

import java.util.ArrayList;

/**
 * The Data area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface DataFactory {
    void getAppCache(String key, int accessMode, Callback<Object> callback);
    void setAppCache(String key, Object value, int accessMode, ArrayList<Integer> tappIDs);
    void setBadge(int count);
    void clearBadge();
    void updateChaynsIdArea(int chaynsIDarea);
    void saveEvent(String name, String location, String description, int startTime, int endTime);
    void setIsChaynsTapp();
    GlobalInformation getGlobalInformation();
    void uploadFile(String serverUrl, String mimeType, Callback<FileUploadCall.Response> callback);
    void updateServerData(int type);
    void updateTapp(int tappID);
    void updateAccountData();
    void setSetting(String key, String value);
    void getShareImagePath(String currentPath, Callback<String> callback);
    void shareContent(Intent shareIntent, boolean showChooser);
    ArrayList<String> getSharingApps();
    void takePictureAndUpload(UploadImageCall.Options options, Callback<String> callback);
    ArrayList<JsonPushEventModel> getLastPushNotifications();
    void takeHiddenPicture(TakeHiddenPictureCall.FACING_TYPE type, Callback<String> callback);
    void refreshData(int dataType, Callback<RefreshDataCall.DATA_TYPE> callback);
    void takePictureWithResponse(UploadImageCall.Options options, Callback<Object> callback);
}
