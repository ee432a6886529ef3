package com.Renrivo.labs.blescanner.log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The library's log: info, warning and error lines go to the system log under the caller's tag.
 * It is also a service, started by BleServiceInterface.enableLogService, that runs while the
 * BLE activity is measured.
 */
public class LogService extends Service {

    private static LogServiceConfig logConfig;

    public static void setLogConfig(LogServiceConfig config) {
        logConfig = config;
    }

    public static void addInfoToLogs(String tag, String message) {
        Log.i(tag, message);
    }

    public static void addWarningToLogs(String tag, String message) {
        Log.w(tag, message);
    }

    public static void addErrorToLogs(String tag, String message, String error) {
        Log.e(tag, message + ": " + error);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
