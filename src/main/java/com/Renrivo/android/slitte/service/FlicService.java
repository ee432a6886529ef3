/*
 * Keeps a foreground service alive so that paired hardware buttons stay connected and can deliver
 * clicks. Creating the service posts an ongoing notification that opens the main activity, enters
 * the foreground and then asks the button manager to connect the buttons. The two nested receivers
 * start the service only when buttons are registered. On Android O and later they use
 * startForegroundService, which the startForeground call in onCreate satisfies.
 */
package com.Renrivo.android.slitte.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.ChanysFlicManager;

public class FlicService extends Service {

    /**
     * The id is fixed, so each start reuses the same notification slot instead of stacking
     * notifications.
     */
    private static final int SERVICE_NOTIFICATION_ID = 12388;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service only runs when it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        int icon = R.drawable.push;
        // The alternate icon is used only on Lollipop and later, and only when the configured
        // integer is anything other than 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int iconTransparence = SlitteApp.getAppContext().getResources().getInteger(R.integer.icontransparence);
            if (iconTransparence != 1) {
                icon = R.drawable.push_chayns;
            }
        }

        Intent notificationIntent = new Intent(this, SlitteActivity.class);
        // FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent of the same
        // kind, so the notification always carries a fresh intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentIntent(pendingIntent)
                .setColor(ColorManager.getINSTANCE().getColor(1f))
                .setOngoing(true).build();

        // This must be called soon after a startForegroundService launch on O and later, and that
        // is the launch path the receivers take.
        startForeground(SERVICE_NOTIFICATION_ID, notification);

        // the paired buttons are connected and their clicks forwarded while the service runs
        ChanysFlicManager.getInstance().connectAndActivateButtons();
    }

    public static class BootUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When no buttons are registered nothing is started, so the ongoing notification only
            // appears for users who have paired buttons.
            if (ChanysFlicManager.getInstance().buttonsRegistered()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, FlicService.class));
                } else {
                    context.startService(new Intent(context, FlicService.class));
                }
            }
        }
    }

    /**
     * Does exactly what BootUpReceiver does, with the same registration check and the same
     * version-dependent start call.
     */
    public static class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ChanysFlicManager.getInstance().buttonsRegistered()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, FlicService.class));
                } else {
                    context.startService(new Intent(context, FlicService.class));
                }
            }
        }
    }

}
