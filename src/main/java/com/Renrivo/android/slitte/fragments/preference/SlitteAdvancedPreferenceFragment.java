/*
 * A preference screen fragment that builds a developer-options section in code rather than from
 * XML. onCreate prepares a login callback manager, restores the login session and creates a
 * main-thread handler. onCreateView inflates a custom layout, tints its progress bar and installs
 * the hierarchy from createPreferenceHierarchy. The hierarchy holds a WebView debugging toggle,
 * added only when the platform and app allow it, and a crash-report toggle. Event bus registration
 * follows the resume/pause cycle, and activity results go to the callback manager.
 */
package com.Renrivo.android.slitte.fragments.preference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.CallbackManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SlitteAdvancedPreferenceFragment extends PreferenceFragment {

    private CustomPreference m_prefLogin = null;
    private CustomCheckBoxPreference m_prefPush = null;
    private CustomCheckBoxPreference m_cbpAppStartAudio = null;

    /**
     * The counter is cleared by ResetClickCount, which m_handler would run on the main thread.
     */
    private int m_iBuildVersionClickCount = 0;
    private ResetClickCount m_resetTask = null;
    private Handler m_handler = null;
    private AtomicInteger m_aiCopyRightClickCount = null;

    private CallbackManager m_callbackManager = null;
    private ProgressBar m_progressBar = null;

    private Activity m_activity = null;


    public enum Pref {
        UserLogout, DBReset, PlaceIdChanged
    }

    /**
     * The callback manager must exist before any activity result comes in, because
     * onActivityResult uses it without a null check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().getSession(getActivity(), savedInstanceState);
        m_aiCopyRightClickCount = new AtomicInteger(1);
        // The handler is bound to the main looper, so any runnable posted to it runs on the UI
        // thread.
        m_handler = new Handler(getActivity().getMainLooper());
    }

    /**
     * Returns the manager created in onCreate, or null if called before it.
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A custom PreferenceFragment layout must contain a ListView with id android.R.id.list,
        // which onActivityCreated looks up.
        View view = inflater.inflate(R.layout.activity_preference_pg, container, false);
        m_progressBar = (ProgressBar) view.findViewById(R.id.pbSlitteActivity);
        m_progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);
        m_activity = getActivity();

        // The screen is installed here, after the activity reference and progress bar are set up.
        setPreferenceScreen(createPreferenceHierarchy());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removes the list's default divider lines between preference rows.
        ListView lv = (ListView) getView().findViewById(android.R.id.list);
        lv.setDivider(null);
    }

    @Override
    public void onPause() {
        // Unregistering in onPause pairs with registering in onResume, so events reach this
        // fragment only while it is in the foreground.
        Logger.enter();
        super.onPause();

        // Failures while unregistering are printed and swallowed, so pausing continues to clear
        // the foreground flag.
        try {
            EventBus.getInstance().unregister(this);
            EventBus.getNotificationInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SlitteApp.setIsActivityInForground(false);
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();
        EventBus.getInstance().register(this);
        EventBus.getNotificationInstance().register(this);
        SlitteApp.setIsActivityInForground(true);
    }

    @Override
    public void onStart() {
        Logger.enter();
        super.onStart();
    }

    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.enter();
        // Every result goes to the callback manager; super is not called.
        m_callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.enter();
        super.onSaveInstanceState(outState);
    }

    // --- Internals ---
    private PreferenceScreen createPreferenceHierarchy() {
        Logger.enter();

        // Root holds one category marked firstCat, which gets the left/right-margin dimension as
        // its top margin; the toggles are added under that category.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());

        CustomPreferenceCategory cpcDeveloperPreferences = new CustomPreferenceCategory(getActivity(), false, false, true);
        cpcDeveloperPreferences.setTitle(getString(R.string.STR_SETTINGS_DEVLOPER_OPTIONS));
        root.addPreference(cpcDeveloperPreferences);

        // enabling webView debugging for chrome dev tools, API >= 19
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && SlitteApp.canWebViewDebugging()) {

            // Built with the context-only constructor, so it keeps the default layout and all
            // flags false. Its checked state is saved under its key, and WebView debugging is
            // changed only from this listener.
            final CustomCheckBoxPreference checkgWebVieDebugging = new CustomCheckBoxPreference(getActivity());
            checkgWebVieDebugging.setTitle(SlitteApp.getAppContext().getString(R.string.webview_debugging));
            checkgWebVieDebugging.setKey("PREF_WEBVIEW_DEBUGGING");
            cpcDeveloperPreferences.addPreference(checkgWebVieDebugging);
            checkgWebVieDebugging.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The checkbox has already toggled; debugging follows its checked state.
                    WebView.setWebContentsDebuggingEnabled(checkgWebVieDebugging.isChecked());
                    // Returning false leaves the click to the default handling.
                    return false;
                }
            });



        }

        // The arguments mean withoutCheckbox false, fullWidth false and lastItem true, so the box
        // shows and the row's container background is cleared.
        CustomCheckBoxPreference enableSendCrashLogs = new CustomCheckBoxPreference(getActivity(), false, false, true);
        enableSendCrashLogs.setTitle(SlitteApp.getAppContext().getString(R.string.title_enable_sending_crashlogs));
        enableSendCrashLogs.setSummary(SlitteApp.getAppContext().getString(R.string.summery_enable_sending_crashlogs));
        enableSendCrashLogs.setKey("PREF_ENABLE_SENDING_CRASHREPORTS");
        // The checked state is saved under the key and starts unchecked until the user changes it.
        enableSendCrashLogs.setDefaultValue(false);

        enableSendCrashLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Returning false leaves the toggle and its saving to the default handling.
                return false;
            }

        });
        cpcDeveloperPreferences.addPreference(enableSendCrashLogs);



        return root;
    }

    /**
     * Sets the build-version click count back to zero, the run that m_handler would perform.
     */
    private class ResetClickCount implements Runnable {
        @Override
        public void run() {
            Logger.enter();
            m_iBuildVersionClickCount = 0;
        }
    }



}
