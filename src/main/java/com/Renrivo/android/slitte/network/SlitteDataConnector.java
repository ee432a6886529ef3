package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.Renrivo.android.chayns.api.network.ServerURL;
import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.FileUploadResponse;
import com.Renrivo.android.slitte.events.OnChoosePictureEvent;
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.network.data.ResponseStatus;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's data to the servers: files and pictures the user chose for a page (a multipart
 * POST with the file as "file"; the server answers where it put it, as FileUploadResponse), and the
 * user's check-in at the site. Blocking: runs off the main thread; the upload results are posted on
 * the EventBus.
 */
public class SlitteDataConnector {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Uploads the file _path to _serverUrl (the page's upload server) and posts
     * OnFileUploadResultEvent with the server's answer, without one when there is nothing to upload
     * or the upload failed.
     */
    public void sendFile(String _path, String _serverUrl) {
        FileUploadResponse response = _serverUrl != null ? upload(_path, _serverUrl) : null;
        EventBus.getInstance().post(response != null ? new OnFileUploadResultEvent(response) : new OnFileUploadResultEvent());
    }

    /**
     * Uploads the picture _path to the app's image server (R.string.image_upload_URL) and posts
     * OnChoosePictureEvent with its URL there, null when there is none or the upload failed.
     */
    public void sendTakenPicture(String _path, UploadImageCall.Options _options) {
        FileUploadResponse response = upload(_path, SlitteApp.getAppContext().getString(R.string.image_upload_URL));
        EventBus.getInstance().post(new OnChoosePictureEvent(response != null ? response.getUrl() : null));
    }

    /**
     * Checks the logged-in user in at the site (POST User/CheckIn of the site API); the server's
     * status, or null when there is no user or no answer.
     */
    public ResponseStatus checkInUser() {
        String token = LoginManager.getInstance().getWebToken();
        if (token == null) {
            return null;
        }
        Context context = SlitteApp.getAppContext();
        String url = ServerURL.getAPIURL(context, context.getString(com.Renrivo.android.chayns.api.R.string.api_version),
                context.getResources().getInteger(R.integer.locationid),
                Preferences.getPreference(context, SlitteDataService.PREF_DEBUG_SERVER, false)) + "/User/CheckIn";
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return response.body() != null ? new Gson().fromJson(response.body().string(), ResponseStatus.class) : null;
        } catch (IOException | RuntimeException ex) {
            Logger.e(ex);
            return null;
        }
    }

    private FileUploadResponse upload(String _path, String _serverUrl) {
        File file = _path != null ? new File(_path) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"), file))
                .build();
        try (Response response = CLIENT.newCall(new Request.Builder().url(_serverUrl).post(body).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                Logger.e("upload to " + _serverUrl + " failed: " + response.code());
                return null;
            }
            return new Gson().fromJson(response.body().string(), FileUploadResponse.class);
        } catch (IOException | RuntimeException ex) {
            Logger.e(ex);
            return null;
        }
    }
}
