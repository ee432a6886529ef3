package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.log.sdk.BaseBuilder;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.utils.thread.TaskExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the app's usage log (how long each tapp was shown) and sends it, with the person id of
 * the logged-in user, to the logging server (R.string.logging_url) when forceSend is called.
 * Entries that could not be sent stay queued for the next send.
 */
public class LoggingManager {

    private static LoggingManager INSTANCE;

    private final List<JSONObject> m_entries = new ArrayList<>();
    private String m_personId;

    public static synchronized LoggingManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new LoggingManager();
        }
        return INSTANCE;
    }

    public synchronized void setPersonId(String _personId) {
        m_personId = _personId;
    }

    public synchronized void log(BaseBuilder _entry) {
        try {
            m_entries.add(_entry.toJSON());
        } catch (Exception ex) {
            Logger.e(ex);
        }
    }

    /**
     * Sends the queued entries now, in the background.
     */
    public void forceSend() {
        final List<JSONObject> entries;
        final String personId;
        synchronized (this) {
            if (m_entries.isEmpty()) {
                return;
            }
            entries = new ArrayList<>(m_entries);
            m_entries.clear();
            personId = m_personId;
        }
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                if (!send(personId, entries)) {
                    synchronized (LoggingManager.this) {
                        m_entries.addAll(0, entries);
                    }
                }
            }
        });
    }

    private static boolean send(String _personId, List<JSONObject> _entries) {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject().put("personId", _personId).put("entries", new JSONArray(_entries));
            connection = (HttpURLConnection) new URL(SlitteApp.getAppContext().getString(R.string.logging_url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (Exception ex) {
            Logger.e(ex);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
