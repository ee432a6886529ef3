package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;

/**
 * Questions about the apps on the device.
 */
public class PackageUtils {

    /**
     * The package names of the apps that take _shareIntent, each once, in the order the system
     * lists them.
     */
    public static ArrayList<String> getShareAppsPackageName(Context _context, Intent _shareIntent) {
        ArrayList<String> retval = new ArrayList<>();
        for (ResolveInfo info : _context.getPackageManager().queryIntentActivities(_shareIntent, 0)) {
            String packageName = info.activityInfo != null ? info.activityInfo.packageName : null;
            if (packageName != null && !retval.contains(packageName)) {
                retval.add(packageName);
            }
        }
        return retval;
    }
}
