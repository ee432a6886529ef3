package com.Renrivo.android.slitte;

import static com.Renrivo.android.slitte.MainScreenTest.launch;
import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.manager.TabManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() {
        finishAll();
        TabManager.getINSTANCE().clearInstance();
    }

    /** The settings screen as the drawer's Settings entry opens it. */
    private static SlittePreferenceActivity settings(SlitteActivity _main) {
        _main.findViewById(R.id.tvSettings).performClick();
        return (SlittePreferenceActivity) followNext(_main);
    }

    private static ListView list(SlittePreferenceActivity _settings) {
        return find(_settings.findViewById(android.R.id.content), ListView.class);
    }

    /** The titles the settings list shows. */
    private static List<String> titles(ListView _list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < _list.getAdapter().getCount(); i++) {
            TextView title = _list.getAdapter().getView(i, null, _list).findViewById(android.R.id.title);
            titles.add(title != null ? title.getText().toString() : "-");
        }
        return titles;
    }

    private static void click(ListView _list, String _title) {
        int position = titles(_list).indexOf(_title);
        _list.performItemClick(_list.getAdapter().getView(position, null, _list), position, position);
        idle();
    }

    private static void tapAppMode(SlittePreferenceActivity _settings, int _times) {
        for (int i = 0; i < _times; i++) {
            shadowOf(_settings).clickMenuItem(R.id.menu_item_settings_app_mode);
        }
        idle();
    }

    /** Types _text into the open password dialog and presses OK. */
    private static void answer(String _text) {
        ChaynsDialog dialog = (ChaynsDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(_text);
        dialog.getPositiveButton().performClick();
        idle();
    }

    @Test
    public void drawerOpensTheSettingsWithTheirEntries() {
        SlittePreferenceActivity settings = settings(launch());
        List<String> titles = titles(list(settings));
        for (String entry : new String[] {"Notifications", "Log in", "Play when the app starts", "Developer options", "Version"}) {
            assertTrue(entry + " in " + titles, titles.contains(entry));
        }
    }

    @Test
    public void hiddenAppModeOpensAfterTheTapCountAndTheRightPasswordOnly() {
        SlittePreferenceActivity settings = settings(launch());
        // 6 taps, then the count starts again 2 s after the first tap
        tapAppMode(settings, 6);
        idleFor(2100);
        tapAppMode(settings, 1);
        assertNull(ShadowDialog.getLatestDialog());
        tapAppMode(settings, 6);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer("1234");
        assertNull(shadowOf(settings).getNextStartedActivity());
        idleFor(2100);
        tapAppMode(settings, 7);
        answer("0000");
        assertEquals(AppModePreferenceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crashReportsAreRegisteredOnlyWhenTheDeveloperOptionsAllowThem() throws InterruptedException {
        SlitteActivity main = launch();
        long registered = CrashManager.getInitializeTimestamp();
        SlittePreferenceActivity settings = settings(main);
        click(list(settings), "Developer options");
        assertEquals(List.of("Developer options", "Send crash reports"), titles(list(settings)));
        deliver(main, null);
        assertEquals(registered, CrashManager.getInitializeTimestamp());

        click(list(settings), "Send crash reports");
        assertTrue(Preferences.getPreference(app(), "PREF_ENABLE_SENDING_CRASHREPORTS", false));
        Thread.sleep(5);
        deliver(main, null);
        assertTrue(CrashManager.getInitializeTimestamp() > registered);
    }
}
