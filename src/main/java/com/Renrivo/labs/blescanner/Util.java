package com.Renrivo.labs.blescanner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.labs.blescanner.log.LogService;
import com.google.gson.Gson;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
public class Util {
    private static final String TAG = Util.class.getSimpleName();
    private static String wifiMac = null;
    private static String versionAppName = null;
    private static ActivityManager activityManager;

    static final Gson gson = new Gson();

    public static String getMacAddr() {
        // Cached after the first read of wlan0, but only a successful read is cached; the fallback
        // value is recomputed on each call.
        if (wifiMac != null) {
            return wifiMac;
        } else {
            try {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    if (nif.getName().equalsIgnoreCase("wlan0")) {
                        byte[] macBytes = nif.getHardwareAddress();
                        if (macBytes == null) {
                            // A wlan0 with no hardware address returns an empty string and is not
                            // cached.
                            return "";
                        }

                        StringBuilder mac = new StringBuilder();
                        for (byte b : macBytes) {
                            // two hex digits a byte, so that 0A:1B gives "0a1b" once the colons are removed
                            mac.append(String.format("%02x", b & 0xFF) + ":");
                        }

                        if (mac.length() > 0) {
                            mac.deleteCharAt(mac.length() - 1);
                        }

                        wifiMac = mac.toString();
                        if (wifiMac != null) {
                            // The cached and returned value has no colons, unlike the fallback
                            // below.
                            wifiMac = wifiMac.replace(":", "");
                        }
                        return wifiMac;
                    }
                }
            } catch (Exception ex) {
                LogService.addErrorToLogs(TAG, "getMacAddr failed", ex.getMessage());
            }
            return "02:00:00:00:00:00";
        }
    }


    /**
     * get the actual version name of this build from the AndroidManifest.xml
     *
     * @return string of version, empty if it's not possible
     */
    public static String getPackageVersionName() {
        // A failed lookup leaves this null, so the lookup is tried again on each call while "" is
        // returned.
        if (versionAppName != null) {
            return versionAppName;
        } else {
            try {
                versionAppName = BleClient.getContext().getPackageManager().getPackageInfo(BleClient.getContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "onCreate -- can't get version", e.getMessage());
            }
            return versionAppName == null ? "" : versionAppName;
        }
    }

    /**
     * Check if the given Service is running
     *
     * @param serviceClass is the service class, e.g. MyService.class
     * @return true if service is running, false if not running
     */
    public static boolean isMyServiceRunning(Class<?> serviceClass) {
        try {
            if (activityManager == null) {
                activityManager = (ActivityManager) BleClient.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            }
            // Compares class names only; this is a name check, not a check of the package or the
            // process.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "isMyServiceRunning -- exception", e.getMessage());
        }
        return false;
    }

    /**
     * Start service if not currently running
     *
     * @param serviceClass Custom userservice which can be started. e.g. MyService.class
     * @param serviceIntentData optional intent information to start the service, null if empty
     */
    public static void startAndCheckService(Class<?> serviceClass, Intent serviceIntentData) {
        try {
            // Starts the service only when it is not already running. Failures, background-start
            // limits among them, are only logged.
            if (!isMyServiceRunning(serviceClass)) {
                if (serviceIntentData == null) {
                    Intent masterService = new Intent(BleClient.getContext(), serviceClass);
                    BleClient.getContext().startService(masterService);
                } else {
                    BleClient.getContext().startService(serviceIntentData);
                }
            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "startAndCheckService -- exception", e.getMessage());
        }
    }

    /**
     * Start service if not currently running
     *
     * @param serviceIntentData intent data to send via intent
     * @param serviceClass Custom userservice which can be started. e.g. MyService.class
     */
    public static void startAndCheckService(Intent serviceIntentData, Class<?> serviceClass) {
        // The order of the parameters is the only thing telling this overload apart;
        // a plain intent is started only when serviceIntentData is null.
        try {
            if (!isMyServiceRunning(serviceClass)) {
                Intent masterService = new Intent(BleClient.getContext(), serviceClass);
                BleClient.getContext().startService(serviceIntentData != null ? serviceIntentData : masterService);
            }
        } catch (Exception e) {
            LogService.addErrorToLogs(TAG, "startAndCheckService -- exception", e.getMessage());
        }
    }

    /**
     * stop the service which was started before
     *
     * @param serviceClass Custom userservice which was started before. e.g. MyService.class
     */
    public static void stopCertainService(Class<?> serviceClass) {
        if (isMyServiceRunning(serviceClass)) {
            try {
                Intent serviceIntent = new Intent(BleClient.getContext(), serviceClass);
                BleClient.getContext().stopService(serviceIntent);
            } catch (Exception e) {
                LogService.addErrorToLogs(TAG, "stopCertainService -- exception", e.getMessage());
            }
        }
    }

    /**
     * close certain Service class
     */
    public static void stopAllServices() {
        stopCertainService(LogService.class);
    }

    /**
     * @param waitTime in milliseconds
     */
    static void sleep(int waitTime) {
        // Zero or a negative value returns at once. An interrupt is swallowed, so the thread's
        // interrupt flag ends up cleared.
        if (waitTime > 0) {
            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getTestString(final int count) {
        String retString = "fjSDAF8hnsfaA(/Sgdsabve3bd";
        // Grows by count characters, alternating A and B starting with A.
        for (int i = 0; i < count; i++) {
            retString += i % 2 == 0 ? "A" : "B";
        }
        return retString;
    }
}
