/*
 * Wraps Android runtime permission requests by group. checkPermission stores the caller's callback
 * under the group's ordinal, then either answers true at once or asks the system with that group's
 * request code. The Activity must forward its results to onRequestPermissionsResult, which maps
 * the code back to the group, calls the stored callback once and removes it. A static flag for
 * geolocation prompts is also kept, only set and read here.
 */
package com.Renrivo.android.slitte.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

public class PermissionManager {

    /**
     * Each group lists the manifest permissions requested together. One SMS entry is given as a
     * literal string.
     */
    public enum PERMISSIONS {
        CALENDAR(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
        CAMERA(Manifest.permission.CAMERA),
        CONTACTS(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        MICROPHONE(Manifest.permission.RECORD_AUDIO),
        PHONE(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS),
        SENSORS(Manifest.permission.BODY_SENSORS),
        SMS(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH, Manifest.permission.RECEIVE_MMS, "android.permission.READ_CELL_BROADCASTS"),
        STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        String[] value;

        PERMISSIONS(String... value) {
            this.value = value;
        }

        /**
         * True if any single permission of the group is granted. For example, with only coarse
         * location granted, LOCATION reports true.
         */
        public boolean hasPermission() {
            boolean granted = false;
            for (String permission : value) {
                if (ContextCompat.checkSelfPermission(SlitteApp.getAppContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            return granted;
        }
    }

    /**
     * Codes run from 0xFE down to 0xF6 (254 to 246), one distinct value per group, so a result
     * maps back to exactly one group.
     */
    private final static int PERMISSION_REQUEST_CALENDAR = 0xFE;
    private final static int PERMISSION_REQUEST_CAMERA = 0xFD;
    private final static int PERMISSION_REQUEST_CONTACTS = 0xFC;
    private final static int PERMISSION_REQUEST_LOCATION = 0xFB;
    private final static int PERMISSION_REQUEST_MICROPHONE = 0xFA;
    private final static int PERMISSION_REQUEST_PHONE = 0xF9;
    private final static int PERMISSION_REQUEST_SENSORS = 0xF8;
    private final static int PERMISSION_REQUEST_SMS = 0xF7;
    private final static int PERMISSION_REQUEST_STORAGE = 0xF6;

    /**
     * Held in memory only, so it returns to false whenever the process restarts.
     */
    private static boolean geoNeverShowAgain = false;

    /**
     * One callback per group, keyed by ordinal. A second check of the same group before the answer
     * arrives overwrites the first callback, which then never fires.
     */
    private static SparseArray<IValueCallback<Boolean>> m_callbacks = new SparseArray<>();

    public static void checkPermission(Activity activity, PERMISSIONS permissions, IValueCallback<Boolean> callback) {
        checkPermission(activity, permissions, callback, null);
    }

    /**
     * If the activity, group or callback is null, nothing happens and no callback is ever invoked.
     */
    public static void checkPermission(Activity activity, PERMISSIONS permissions, IValueCallback<Boolean> callback, String rationale) {
        if (activity != null && permissions != null && callback != null) {
            m_callbacks.put(permissions.ordinal(), callback);

            if(!permissions.hasPermission()) {
                // Every group has a case below, so the 0x00 default is always replaced.
                int request = 0x00;
                switch(permissions) {
                    case CALENDAR:
                        request = PERMISSION_REQUEST_CALENDAR;
                        break;
                    case CAMERA:
                        request = PERMISSION_REQUEST_CAMERA;
                        break;
                    case CONTACTS:
                        request = PERMISSION_REQUEST_CONTACTS;
                        break;
                    case LOCATION:
                        request = PERMISSION_REQUEST_LOCATION;
                        break;
                    case MICROPHONE:
                        request = PERMISSION_REQUEST_MICROPHONE;
                        break;
                    case PHONE:
                        request = PERMISSION_REQUEST_PHONE;
                        break;
                    case SENSORS:
                        request = PERMISSION_REQUEST_SENSORS;
                        break;
                    case SMS:
                        request = PERMISSION_REQUEST_SMS;
                        break;
                    case STORAGE:
                        request = PERMISSION_REQUEST_STORAGE;
                        break;
                }
                ActivityCompat.requestPermissions(activity, permissions.value, request);
            } else {
                // Already granted: the callback runs synchronously before this method returns, and
                // the entry is removed.
                m_callbacks.get(permissions.ordinal()).callback(true);
                m_callbacks.remove(permissions.ordinal());
            }
        }
    }

    /**
     * Unknown request codes leave targetPerm null and do nothing, as does a group with no stored
     * callback.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PERMISSIONS targetPerm = null;
        switch(requestCode) {
            case PERMISSION_REQUEST_CALENDAR:
                targetPerm = PERMISSIONS.CALENDAR;
                break;
            case PERMISSION_REQUEST_CAMERA:
                targetPerm = PERMISSIONS.CAMERA;
                break;
            case PERMISSION_REQUEST_CONTACTS:
                targetPerm = PERMISSIONS.CONTACTS;
                break;
            case PERMISSION_REQUEST_LOCATION:
                targetPerm = PERMISSIONS.LOCATION;
                break;
            case PERMISSION_REQUEST_MICROPHONE:
                targetPerm = PERMISSIONS.MICROPHONE;
                break;
            case PERMISSION_REQUEST_PHONE:
                targetPerm = PERMISSIONS.PHONE;
                break;
            case PERMISSION_REQUEST_SENSORS:
                targetPerm = PERMISSIONS.SENSORS;
                break;
            case PERMISSION_REQUEST_SMS:
                targetPerm = PERMISSIONS.SMS;
                break;
            case PERMISSION_REQUEST_STORAGE:
                targetPerm = PERMISSIONS.STORAGE;
                break;
        }

        if (targetPerm != null && m_callbacks.get(targetPerm.ordinal()) != null) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0) {
                // The first granted entry is enough. For example, LOCATION with results [DENIED,
                // GRANTED] reports true.
                for (int permission : grantResults) {
                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        m_callbacks.get(targetPerm.ordinal()).callback(true);
                        m_callbacks.remove(targetPerm.ordinal());
                        return;
                    }
                }
            }
            // Reached when the request was cancelled (empty results) or every permission was
            // denied.
            m_callbacks.get(targetPerm.ordinal()).callback(false);
            m_callbacks.remove(targetPerm.ordinal());
        }
    }

    public static void setGeoNeverShowAgain(boolean b) {
        geoNeverShowAgain = b;
    }

    public static boolean isGeoNeverShowAgain() {
        return geoNeverShowAgain;
    }
}
