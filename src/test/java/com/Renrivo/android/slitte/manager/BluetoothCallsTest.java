package com.Renrivo.android.slitte.manager;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The pages' classic Bluetooth calls through BluetoothManager, on Robolectric's adapter, device and socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCallsTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ChaynsWebView page;

    @Before
    public void setUp() {
        // the app's Bluetooth manager lives as long as the app: a new one on this test's adapter
        ReflectionHelpers.setStaticField(BluetoothManager.class, "INSTANCE", null);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(adapter).setEnabled(true);
        page = firstTapp();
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
    public void pageSearchesPairsConnectsAndWrites() throws Exception {
        assertEquals("javascript:on({\"enabled\":true})", call(45, "{\"callback\":\"on\"}"));

        // the search starts discovery; what it finds and its end reach the page
        call(41, "{\"enabled\":true,\"callback\":\"found\"}");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(adapter.isDiscovering());
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Printer");
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.IMAGING));
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals("javascript:found({\"name\":\"Printer\",\"mac\":\"" + MAC + "\",\"type\":1536,\"paired\":false,\"connected\":false})", lastUrl());
        app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals("javascript:found({\"scanFinished\":true})", lastUrl());

        // pairing: the device accepts the bond
        shadowOf(device).setCreatedBond(true);
        call(140, "{\"mac\":\"" + MAC + "\",\"connect\":true,\"callback\":\"paired\"}");
        waitFor(() -> device.getBondState() == BluetoothDevice.BOND_BONDED);
        app().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals("javascript:paired({\"operationSucceed\":true})", lastUrl());

        // connect, write, and the device's answer
        call(42, "{\"mac\":\"" + MAC + "\",\"connect\":true,\"callback\":\"connected\"}");
        waitFor(() -> "javascript:connected({\"operationSucceed\":true})".equals(lastUrl()));
        call(43, "{\"data\":\"hello\",\"callback\":\"answer\"}");
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString(SPP)));
        byte[] sent = new byte[5];
        new DataInputStream(socket.getOutputStreamSink()).readFully(sent);
        assertEquals("hello", new String(sent, StandardCharsets.UTF_8));
        socket.getInputStreamFeeder().write("world".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> "javascript:answer(\"world\")".equals(lastUrl()));
    }

    @Test
    public void deviceNotFoundAndBluetoothOff() {
        assertEquals("javascript:connected({\"operationSucceed\":false})", call(42, "{\"mac\":\"" + MAC + "\",\"connect\":true,\"callback\":\"connected\"}"));

        shadowOf(adapter).setEnabled(false);
        assertEquals("javascript:on({\"enabled\":false})", call(45, "{\"callback\":\"on\"}"));
        // the page asks to turn it on; the user agrees
        call(44, "{\"callback\":\"turnedOn\"}");
        Activity activity = (Activity) page.getContext();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("javascript:turnedOn({\"enabled\":true})", lastUrl());

        // the user refuses the location permission a search needs: the search ends at once
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call(41, "{\"enabled\":true,\"callback\":\"found\"}");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        idle();
        assertEquals("javascript:found({\"scanFinished\":true})", lastUrl());
    }

    private static void waitFor(BooleanSupplier _done) throws InterruptedException {
        for (int i = 0; i < 100 && !_done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(_done.getAsBoolean());
    }
}
