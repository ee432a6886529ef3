package com.Renrivo.android.slitte.manager;

import android.content.Context;

import com.Renrivo.android.chayns.api.models.response.ResourcesResponse;
import com.Renrivo.android.chayns.api.network.ChaynsAPIClient;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.WebviewResource;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The site's resource cache for tapp pages. The site API lists the resources (url and timestamp);
 * each one new or changed since the last time is downloaded into <app path>/resources/webview/<id>,
 * and the index (url -> WebviewResource) is kept in the preferences. ChaynsWebViewClient serves a
 * page's requests for these URLs from the files (when the site and the tapp allow caching).
 */
public class ResourceManager {

    private static final String PREF_RESOURCES = "PREF_WEBVIEW_RESOURCES";
    private static final String PREF_RESOURCES_TIMESTAMP = "PREF_WEBVIEW_RESOURCES_TIMESTAMP";
    private static final Gson GSON = new Gson();

    private static ResourceManager INSTANCE;

    private final Map<String, WebviewResource> m_resources;
    private boolean m_updated;

    private ResourceManager() {
        Map<String, WebviewResource> stored = null;
        String json = Preferences.getPreference(SlitteApp.getAppContext(), PREF_RESOURCES, (String) null);
        if (json != null) {
            stored = GSON.fromJson(json, new TypeToken<HashMap<String, WebviewResource>>() {
            }.getType());
        }
        m_resources = stored != null ? stored : new HashMap<String, WebviewResource>();
    }

    public static synchronized ResourceManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new ResourceManager();
        }
        return INSTANCE;
    }

    /**
     * The cached resource for _url, or null when it isn't cached.
     */
    public synchronized WebviewResource getResource(String _url) {
        return _url != null ? m_resources.get(_url) : null;
    }

    /**
     * Brings the cache up to date with the site's list; returns the number of files downloaded.
     */
    public int update() {
        Context context = SlitteApp.getAppContext();
        int timestamp = Preferences.getPreference(context, PREF_RESOURCES_TIMESTAMP, 0);
        ResourcesResponse response = new ChaynsAPIClient(context, Preferences.getPreference(context, "PREF_DEBUG_SERVER", false), false,
                LoginManager.getInstance().getWebToken(), null, null).getResources(timestamp);
        if (response == null || !response.isSuccess() || response.getData() == null || !response.getData().isJsonArray()) {
            return 0;
        }
        File dir = new File(FileManager.getAppPath(context) + "/resources/webview");
        dir.mkdirs();
        int count = 0;
        for (JsonElement element : response.getData().getAsJsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String url = item.has("url") ? item.get("url").getAsString() : null;
            int itemTimestamp = item.has("timestamp") ? item.get("timestamp").getAsInt() : 0;
            WebviewResource known = getResource(url);
            if (url == null || (known != null && known.getTimestamp() >= itemTimestamp && new File(dir, known.getId()).isFile())) {
                continue;
            }
            WebviewResource resource = download(url, itemTimestamp, dir);
            if (resource != null) {
                synchronized (this) {
                    m_resources.put(url, resource);
                }
                count++;
            }
        }
        synchronized (this) {
            Preferences.setPreference(context, PREF_RESOURCES, GSON.toJson(m_resources));
        }
        Preferences.setPreference(context, PREF_RESOURCES_TIMESTAMP, response.getTimestamp());
        return count;
    }

    private static WebviewResource download(String _url, int _timestamp, File _dir) {
        String id = StaticMethods.getMD5Hash(_url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(_url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // "text/css; charset=utf-8": the mime type and its encoding
            String mimeType = "application/octet-stream", encoding = null;
            String contentType = connection.getContentType();
            if (contentType != null) {
                String[] parts = contentType.split(";");
                mimeType = parts[0].trim();
                for (int i = 1; i < parts.length; i++) {
                    if (parts[i].trim().toLowerCase().startsWith("charset=")) {
                        encoding = parts[i].trim().substring(8);
                    }
                }
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(new File(_dir, id))) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return new WebviewResource(id, _url, _timestamp, mimeType, encoding);
        } catch (Exception ex) {
            Logger.e(ex);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static class Builder {

        /**
         * Makes the manager and, once per run of the app, updates the cache in the background
         * when the site caches resources.
         */
        public static void build() {
            final ResourceManager manager = getINSTANCE();
            synchronized (manager) {
                if (manager.m_updated || !SettingsManager.getINSTANCE().isResourceCaching()) {
                    return;
                }
                manager.m_updated = true;
            }
            TaskExecutor.executeAsynchronous(new Runnable() {
                @Override
                public void run() {
                    manager.update();
                }
            });
        }
    }
}
