package com.Renrivo.android.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceFoundEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothDeviceReadDataEvent;
import com.Renrivo.android.bluetooth.events.OnBluetoothErrorEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The classic Bluetooth library on Robolectric's adapter, device and RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectorTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final Object listener = new Object() {
        @Subscribe public void found(OnBluetoothDeviceFoundEvent e) { events.add(e); }
        @Subscribe public void read(OnBluetoothDeviceReadDataEvent e) { events.add(e); }
        @Subscribe public void error(OnBluetoothErrorEvent e) { events.add(e); }
    };

    @Before
    public void setUp() {
        EventBus.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister(listener);
    }

    @Test
    public void findsDeviceConnectsWritesAndReads() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothConnector connector = new BluetoothConnector(app);
        connector.registerListener(true, app, null);
        connector.startScan(app);
        BluetoothDevice device = deviceInRange();
        assertEquals(MAC, ((OnBluetoothDeviceFoundEvent) events.get(0)).getDevice().getMacAddress());

        final Boolean[] connected = new Boolean[1];
        connector.connectToDevice(MAC, SPP, "ping", value -> connected[0] = value);
        waitFor(() -> connected[0] != null);
        assertTrue(connected[0]);
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString(SPP)));
        DataInputStream sent = new DataInputStream(socket.getOutputStreamSink());
        assertEquals("ping", read(sent, 4));

        connector.writeToDevice("hello");
        assertEquals("hello", read(sent, 5));
        socket.getInputStreamFeeder().write("world".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> events.size() == 2);
        assertEquals("world", ((OnBluetoothDeviceReadDataEvent) events.get(1)).getData());
        connector.disconnectFromDevice(null);
    }

    @Test
    public void errorsArePostedAsEvents() throws Exception {
        // no adapter: nothing to scan with, no device to connect to
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothConnector noAdapter = new BluetoothConnector(app);
        noAdapter.startScan(app);
        noAdapter.connectToDevice(MAC, SPP, null, null);
        assertEquals(BluetoothError.BLUETOOTH_NOT_AVAILABLE, ((OnBluetoothErrorEvent) events.get(0)).getError());
        assertEquals(BluetoothError.DEVICE_NOT_FOUND, ((OnBluetoothErrorEvent) events.get(1)).getError());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        // a found device that refuses the connection
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothConnector connector = new BluetoothConnector(app);
        connector.registerListener(true, app, null);
        connector.startScan(app);
        BluetoothDevice device = deviceInRange();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP));
        socket.close();
        shadowOf(socket).setConnectException(new IOException("refused"));
        connector.connectToDevice(MAC, SPP, null, null);
        waitFor(() -> events.size() == 4);
        assertEquals(BluetoothError.CONNECT_ERROR, ((OnBluetoothErrorEvent) events.get(3)).getError());
    }

    /** Android reports the device that discovery found. */
    private BluetoothDevice deviceInRange() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("Printer");
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.IMAGING));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        return device;
    }

    private static String read(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
