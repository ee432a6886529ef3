package com.Renrivo.android.colors;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorManagerTest {

    @Test
    public void userColorComesFromTheInitialsResource() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getColor(R.color.nameA), ColorManager.getUserColor(context, 'A'));
        // no colour for 'I' nor for lower case: the fallback
        assertEquals(context.getColor(R.color.nameFallback), ColorManager.getUserColor(context, 'I'));
        assertEquals(context.getColor(R.color.nameFallback), ColorManager.getUserColor(context, 'a'));
    }

    @Test
    public void darkModeBlendsTheBaseColourIntoTheBackground() {
        ColorManager.clearInstance();
        ColorManager manager = ColorManager.initialize(Color.RED, ColorManager.MODE.DARK);
        // 10 % red over #333333, each channel (25 * fg + 230 * bg) >> 8
        assertEquals(Color.rgb((25 * 255 + 230 * 0x33) >> 8, (230 * 0x33) >> 8, (230 * 0x33) >> 8), manager.getToolbar());
        // a second initialize keeps the first instance and mode
        assertEquals(manager, ColorManager.initialize(Color.BLUE, ColorManager.MODE.LIGHT));
        ColorManager.clearInstance();
    }
}
