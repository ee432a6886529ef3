package com.Renrivo.android.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The count badge on the app's launcher icon, set through the badge broadcast that launchers with
 * badges take (android.intent.action.BADGE_COUNT_UPDATE, naming the app's launcher activity).
 */
public class BadgeUtils {

    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadge(Context _context, int _count) {
        Intent launcher = _context.getPackageManager().getLaunchIntentForPackage(_context.getPackageName());
        ComponentName component = launcher != null ? launcher.getComponent() : null;
        if (component == null) {
            Logger.e("no launcher activity for the badge");
            return;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", Math.max(_count, 0));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        _context.sendBroadcast(intent);
    }

    public static void clearBadge(Context _context) {
        setBadge(_context, 0);
    }
}
