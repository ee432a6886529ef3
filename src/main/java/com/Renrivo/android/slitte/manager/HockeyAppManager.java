/*
 * Registers crash reporting for an activity only when the stored crash-report preference is true,
 * which it is not by default; registered crashes upload without prompting the user.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class HockeyAppManager {
    /**
     * The body is empty, so calling this has no effect.
     */
    public static void checkForUpdates(Activity _activity)
    {
    }

    public static void checkForCrashes(Activity _activity)
    {
        if(Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ENABLE_SENDING_CRASHREPORTS", false)) {
            CrashManager.register(_activity, SlitteApp.getHockeyAppID(), new CrashManagerListener() {
                @Override
                public boolean shouldAutoUploadCrashes() {
                    return true;
                }
            });
        }
    }
}
