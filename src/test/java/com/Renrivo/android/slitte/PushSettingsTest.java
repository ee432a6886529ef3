package com.Renrivo.android.slitte;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.service.SlitteDataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    @After
    public void tearDown() {
        finishAll();
    }

    @Test
    public void listsPushTypesAndSitesAndSavesAChangedType() {
        StubServer server = useStubServer();
        loadSite();
        ActivityController<NewPushPreferenceActivity> controller = Robolectric.buildActivity(NewPushPreferenceActivity.class).setup();
        NewPushPreferenceActivity screen = controller.get();
        runStartedServices(SlitteDataService.class);

        ListView types = screen.findViewById(R.id.lvPushPreferences);
        shadowOf(types).populateItems();
        assertEquals(3, types.getCount());
        assertEquals("News", ((TextView) types.getChildAt(1).findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("Offers", ((TextView) types.getChildAt(2).findViewById(R.id.tvtitle)).getText().toString());
        // the sites, each row followed by a spacer; shown only in the app of location 378
        LinearLayout sites = screen.findViewById(R.id.llPushSites);
        assertEquals("Cafe am Markt", ((TextView) sites.getChildAt(0).findViewById(R.id.tvtitle)).getText().toString());
        assertTrue(((CheckBox) sites.getChildAt(0).findViewById(R.id.checkbox_checked)).isChecked());
        assertEquals("Bakery at the Bridge", ((TextView) sites.getChildAt(2).findViewById(R.id.tvtitle)).getText().toString());
        assertFalse(((CheckBox) sites.getChildAt(2).findViewById(R.id.checkbox_checked)).isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.rlPushSites).getVisibility());

        // News: its dialog, "Show" off
        shadowOf(types).performItemClick(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView boxes = find(dialog.getWindow().getDecorView(), ListView.class);
        shadowOf(boxes).populateItems();
        boxes.getChildAt(0).findViewById(R.id.cbDialogCheckBox).performClick();
        dialog.dismiss();
        idle();
        controller.pause().stop();
        runStartedServices(SlitteDataService.class);
        String saved = server.getSaved("api/Device/PushSettings");
        assertTrue(saved, saved.contains("{\"id\":1,\"display\":false,\"sound\":false,\"vibration\":false}"));
        assertTrue(saved, saved.contains("{\"id\":2,\"display\":true"));
    }
}
