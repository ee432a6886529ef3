/*
 * Declares a broadcast receiver whose onReceive ignores every intent, so a delivered broadcast has
 * no effect.
 */
package com.Renrivo.android.slitte.Ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutostartReceiver extends BroadcastReceiver {
    private final String TAG = "AutostartReceiver";

    @Override
    public void onReceive(Context context, Intent arg1) {
    }
}
