package com.Renrivo.android.slitte.manager;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.Renrivo.android.slitte.service.FlicService;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;
import stubserver.StubServer;

/** Flic buttons from the pages (PAIR_FLIC, LIST_FLIC), on the stand-in device and the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class FlicTest {
    private StubServer server;
    private ChaynsWebView page;

    @Before
    public void setUp() {
        server = useStubServer();
        page = firstTapp();
        FlicManager.clearDevice();
    }

    private String call(int _action, String _value) {
        return jsCall(page, "{\"action\":" + _action + ",\"value\":" + _value + "}");
    }

    private String lastUrl() {
        return shadowOf(page).getLastLoadedUrl();
    }

    @After
    public void tearDown() {
        finishAll();
    }

    @Test
    public void pagePairsListsAndUnpairsAButtonWhoseClicksRunItsAction() throws Exception {
        call(154, "{\"pair\":true,\"actionId\":7,\"clickType\":0,\"callback\":\"paired\"}");
        FlicButton button = FlicManager.addButtonInRange("80:e4:da:70:00:01", "b1");
        waitFor(() -> lastUrl().startsWith("javascript:paired("));
        String id = ChanysFlicManager.getInstance().getIdentifierForFlicButton("b1");
        assertEquals("javascript:paired({\"success\":true,\"actionId\":7,\"identifier\":\"" + id + "\",\"response\":[{\"identifier\":\"" + id
                + "\",\"actionId\":7,\"clickType\":0}],\"errorCode\":0})", lastUrl());
        assertTrue(server.getSaved("flic/buttons").contains(id));
        assertEquals("javascript:list({\"items\":[{\"identifier\":\"" + id + "\"}]})", call(155, "{\"callback\":\"list\"}"));

        // with the service started too, a click executes its action once and the phone vibrates;
        // a double click has none, the button lights up
        Robolectric.buildService(FlicService.class).create();
        button.click();
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        waitFor(() -> shadowOf(vibrator).isVibrating());
        button.doubleClick();
        waitFor(() -> button.getLED() != null);
        assertArrayEquals(new int[]{2, 1, 0, 1}, button.getLED());
        assertEquals("[{\"identifier\":\"" + id + "\",\"clickType\":0}]", server.getSaved("flic/executed"));

        call(154, "{\"pair\":false,\"identifier\":\"" + id + "\",\"clickType\":0,\"callback\":\"unpaired\"}");
        waitFor(() -> lastUrl().startsWith("javascript:unpaired("));
        assertEquals("javascript:unpaired({\"success\":true,\"identifier\":\"" + id + "\"})", lastUrl());
        assertFalse(server.getSaved("flic/buttons").contains(id));
    }

    @Test
    public void backendErrorAndScanTimeout() throws Exception {
        // the backend refuses a button without an action
        call(154, "{\"pair\":true,\"clickType\":0,\"callback\":\"paired\"}");
        FlicManager.addButtonInRange("80:e4:da:70:00:02", "b2");
        waitFor(() -> lastUrl().startsWith("javascript:paired("));
        assertTrue(lastUrl(), lastUrl().matches("javascript:paired\\(\\{\"success\":false,\"identifier\":\"\\w+\",\"errorCode\":400,\"errorMessage\":.*"));

        // no button in reach: after 30 s the scan ends
        call(154, "{\"pair\":true,\"actionId\":7,\"clickType\":0,\"callback\":\"timedOut\"}");
        long started = System.currentTimeMillis();
        waitFor(() -> lastUrl().startsWith("javascript:timedOut("));
        assertTrue(System.currentTimeMillis() - started > 29000);
        assertEquals("javascript:timedOut({\"success\":false,\"actionId\":7,\"errorCode\":-408,\"errorMessage\":\"No evice found - Timeout\"})", lastUrl());
        FlicManager.addButtonInRange("80:e4:da:70:00:03", "b3");
        idle();
        assertEquals(1, FlicManager.getManager().getKnownButtons().size());
    }

    @Test
    public void pairingAndUnpairingOfflineFail() throws Exception {
        HttpServer running = (HttpServer) System.getProperties().remove("stubserver.running");
        running.stop(0);
        try {
            call(154, "{\"pair\":true,\"actionId\":7,\"clickType\":0,\"callback\":\"paired\"}");
            FlicManager.addButtonInRange("80:e4:da:70:00:04", "b4");
            waitFor(() -> lastUrl().startsWith("javascript:paired("));
            assertTrue(lastUrl(), lastUrl().startsWith("javascript:paired({\"success\":false,\"actionId\":7,"));

            String id = ChanysFlicManager.getInstance().getIdentifierForFlicButton("b4");
            call(154, "{\"pair\":false,\"identifier\":\"" + id + "\",\"clickType\":0,\"callback\":\"unpaired\"}");
            waitFor(() -> lastUrl().startsWith("javascript:unpaired("));
            assertEquals("javascript:unpaired({\"success\":false,\"identifier\":\"" + id + "\"})", lastUrl());
        } finally {
            StubServer.start();
        }
    }

    /** Waits up to 35 s (the scan's timeout runs on a timer of its own) while the main looper runs. */
    private static void waitFor(BooleanSupplier _done) throws InterruptedException {
        for (int i = 0; i < 700 && !_done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(_done.getAsBoolean());
    }
}
