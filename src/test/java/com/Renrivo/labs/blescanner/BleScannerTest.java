package com.Renrivo.labs.blescanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelUuid;

import com.Renrivo.labs.blescanner.enums.BleErrorInfo;
import com.Renrivo.labs.blescanner.enums.BleErrorType;
import com.Renrivo.labs.blescanner.enums.BleIntentType;
import com.Renrivo.labs.blescanner.enums.BleSendResultType;
import com.Renrivo.labs.blescanner.enums.ServiceState;
import com.Renrivo.labs.blescanner.interfaces.BleCommandQueueCallback;
import com.Renrivo.labs.blescanner.interfaces.BleConnectionCallback;
import com.Renrivo.labs.blescanner.interfaces.GetServiceStateCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** The BLE scanner library on Robolectric's Bluetooth adapter, LE scanner and GATT. */
@RunWith(RobolectricTestRunner.class)
public class BleScannerTest {
    private static final ParcelUuid SERVICE = ParcelUuid.fromString("0000feed-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid WRITE_CHAR = ParcelUuid.fromString("0000beef-0000-1000-8000-00805f9b34fb");

    private Application app;
    private ServiceController<BleService> service;
    private BluetoothGatt gatt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleServiceInterface.setContext(app);
        // what Android does for a bindService: create the service and hand out its binder;
        // as on a phone, unbinding doesn't report the service disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        service = Robolectric.buildService(BleService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        BleServiceInterface.destroyService();
        ShadowLooper.idleMainLooper();
    }

    /** The README's example: a scan finds the device, which is connected and sent data. */
    @Test
    public void scanFindsDeviceAndSendsToIt() throws Exception {
        advertisingDevice("AA:BB:CC:DD:EE:01");

        final BleDevice[] found = new BleDevice[1];
        BleServiceInterface.registerBleReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                found[0] = BleDevice.parse(intent);
            }
        }, new IntentFilter(BleIntentType.DEVICE_FOUND.getIntentName()));
        startScan();
        waitFor(() -> found[0] != null);
        assertEquals("AA:BB:CC:DD:EE:01", found[0].getAddress());
        assertEquals("Lock", found[0].getName());
        assertTrue(found[0].hasServiceUuid(SERVICE));

        final ServiceState[] state = new ServiceState[1];
        BleServiceInterface.getServiceState(new GetServiceStateCallback() {
            public void onGetServiceState(ServiceState serviceState, BleScanSettings settings) { state[0] = serviceState; }
            public void onBindError(Exception exception) { }
        });
        assertEquals(ServiceState.STARTED, state[0]);

        BleDevice connected = connect(found[0]);
        final BleSendResultType[] result = new BleSendResultType[1];
        BleServiceInterface.sendData(connected, WRITE_CHAR, "open", r -> result[0] = r);
        waitFor(() -> result[0] != null);
        assertEquals(BleSendResultType.OK, result[0]);
        assertArrayEquals(new byte[]{1, 'o', 'p', 'e', 'n'}, shadowOf(gatt).getLatestWrittenBytes());
    }

    /** A write larger than the MTU goes in prefixed packets; too much data, or no write confirmation, fails. */
    @Test
    public void sendSplitsDataAtTheMtuAndReportsErrors() throws Exception {
        startScan();
        BluetoothDevice lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02");
        BleDevice connected = connect(new BleDevice(lock, SERVICE.toString(), -50, 0, null, null));

        // what the device receives
        final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
        final AtomicInteger mtuRequests = new AtomicInteger();
        ShadowBluetoothGatt remote = shadowOf(gatt);
        final BluetoothGattCallback library = remote.getGattCallback();
        remote.setGattCallback(new BluetoothGattCallback() {
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                mtuRequests.incrementAndGet();
                library.onMtuChanged(g, mtu, status);
            }
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                packets.add(c.getValue());
                library.onCharacteristicWrite(g, c, status);
            }
        });

        byte[] data = new byte[1200];
        for (int i = 0; i < data.length; i++) data[i] = (byte) ('a' + i % 26);
        List<BleSendResultType> results = send(connected, data);
        assertEquals(Collections.singletonList(BleSendResultType.OK), results);
        // MTU 500 less 3 header bytes and the prefix: 496 data bytes a packet; start 0, middle 2, end 3
        assertEquals(3, packets.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        byte[] prefixes = new byte[3];
        for (int i = 0; i < 3; i++) {
            prefixes[i] = packets.get(i)[0];
            joined.write(packets.get(i), 1, packets.get(i).length - 1);
        }
        assertArrayEquals(new byte[]{0, 2, 3}, prefixes);
        assertEquals(497, packets.get(0).length);
        assertArrayEquals(data, joined.toByteArray());

        assertEquals(Collections.singletonList(BleSendResultType.DATA_TOO_BIG), send(connected, new byte[2049]));
        // a write the device never confirms times out after 5 s, and the queue takes the next one
        remote.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        assertEquals(Collections.singletonList(BleSendResultType.TIMEOUT), send(connected, new byte[]{1}));
        remote.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        assertEquals(Collections.singletonList(BleSendResultType.OK), send(connected, new byte[]{2}));

        // a fourth write, while one hangs and two wait, is refused and starts none of the waiting ones
        remote.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        final List<BleSendResultType> answers = Collections.synchronizedList(new ArrayList<>());
        final int started = mtuRequests.get() + 1;
        BleServiceInterface.sendData(connected, WRITE_CHAR, new byte[]{3}, answers::add);
        waitFor(() -> mtuRequests.get() == started);
        for (int i = 0; i < 3; i++) BleServiceInterface.sendData(connected, WRITE_CHAR, new byte[]{3}, answers::add);
        waitFor(() -> !answers.isEmpty());
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(started, mtuRequests.get());
        remote.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        waitFor(() -> answers.size() == 4);
        assertEquals(Arrays.asList(BleSendResultType.COMMAND_QUEUE_TOO_BIG, BleSendResultType.TIMEOUT, BleSendResultType.OK, BleSendResultType.OK), answers);
    }

    /** One command runs, two wait, more are refused; one that hangs for 15 s lets the next run. */
    @Test
    public void commandQueueHoldsThreeAndTimesOutAHangingCommand() throws Exception {
        final BleCommandQueue queue = new BleCommandQueue();
        final List<String> events = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            final int n = i;
            queue.enqueueCommand(new BleDevice((BluetoothGatt) null), new BleCommandQueueCallback() {
                public void onCommandReady() { events.add(n + " ready"); }
                public void onCommandError(BleSendResultType type) {
                    events.add(type == BleSendResultType.COMMAND_QUEUE_TOO_BIG ? "refused" : n + " " + type);
                    if (type == BleSendResultType.EXECUTION_NEEDS_TOO_LONG) queue.commandExecutionFinished();
                }
            });
            if (i == 0) waitFor(() -> events.contains("0 ready"));
        }
        waitFor(() -> Collections.frequency(events, "refused") == 2);
        Thread.sleep(100);
        assertEquals(3, events.size());

        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertTrue(events.contains("0 EXECUTION_NEEDS_TOO_LONG"));
        waitFor(() -> events.size() == 5);
        assertTrue(events.get(4).endsWith(" ready"));
        // the last waiting command runs once the one before has finished
        queue.commandExecutionFinished();
        waitFor(() -> events.size() == 6);
        assertTrue(events.get(5).endsWith(" ready"));
        queue.commandExecutionFinished();
    }

    /** Commands given before the service is bound all run once it is; a filter without a service is passed over. */
    @Test
    public void commandsGivenBeforeTheBindAllRun() throws Exception {
        final ServiceState[] state = new ServiceState[1];
        BleServiceInterface.startScan(new BleScanSettings.Builder()
                .setScanFilter(new BleScanFilter.Builder().setServiceUuid(SERVICE).build()).build());
        BleServiceInterface.getServiceState(new GetServiceStateCallback() {
            public void onGetServiceState(ServiceState serviceState, BleScanSettings settings) { state[0] = serviceState; }
            public void onBindError(Exception exception) { }
        });
        waitFor(() -> state[0] != null);
        waitFor(() -> startIntent() != null);

        BleScanSettings settings = new BleScanSettings.Builder().setScanFilterList(Arrays.asList(new BleScanFilter.Builder().build(),
                new BleScanFilter.Builder().setServiceUuid(SERVICE).setReadCharacterUuidList(Collections.singletonList(WRITE_CHAR)).build())).build();
        assertEquals(Collections.singletonList(WRITE_CHAR), settings.getReadCharacteristics(SERVICE.getUuid()));
    }

    /** A device in range that advertises SERVICE, offering it with a writable characteristic. */
    private void advertisingDevice(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Lock");
        // flags, then the 16-bit service UUID 0xfeed
        ScanRecord record = ScanRecord.parseFromBytes(new byte[]{2, 1, 6, 3, 3, (byte) 0xed, (byte) 0xfe});
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, record, -50, 0));
    }

    /** Scans for SERVICE, and runs the service start that the library asks Android for. */
    private void startScan() throws Exception {
        BleServiceInterface.startScan(new BleScanSettings.Builder()
                .setScanFilter(new BleScanFilter.Builder().setServiceUuid(SERVICE).build())
                .setScanningPeriodMs(10)
                .build());
        // (Robolectric also lists the bind intents as started)
        waitFor(() -> startIntent() != null);
        service.withIntent(startIntent()).startCommand(0, 1);
    }

    private Intent startIntent() {
        for (Intent intent : shadowOf(app).getAllStartedServices())
            if (intent.hasExtra(BleScanSettings.INTENT_EXTRA_NAME)) return intent;
        return null;
    }

    private BleDevice connect(BleDevice device) throws Exception {
        BluetoothGattService gattService = new BluetoothGattService(SERVICE.getUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device.getBtDevice()).setGattConnectionInterceptor(g -> shadowOf(g).addDiscoverableService(gattService));
        final BleDevice[] connected = new BleDevice[1];
        BleServiceInterface.connect(device, new BleConnectionCallback() {
            public void onConnecting(BleDevice bleDevice) { }
            public void onConnected(BleDevice bleDevice) { connected[0] = bleDevice; }
            public void onDisconnecting(BleDevice bleDevice) { }
            public void onDisconnected(BleDevice bleDevice) { }
            public void onReadData(BleDevice bleDevice, BluetoothGattCharacteristic c, String readData) { }
            public void onBleError(BleErrorType type, BleErrorInfo info, Exception e) { }
        });
        waitFor(() -> !shadowOf(device.getBtDevice()).getBluetoothGatts().isEmpty());
        gatt = shadowOf(device.getBtDevice()).getBluetoothGatts().get(0);
        // the device accepts the connection
        shadowOf(device.getBtDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertEquals(device.getAddress(), connected[0].getAddress());
        return connected[0];
    }

    private static List<BleSendResultType> send(BleDevice device, byte[] data) throws Exception {
        final List<BleSendResultType> results = Collections.synchronizedList(new ArrayList<>());
        BleServiceInterface.sendData(device, WRITE_CHAR, data, results::add);
        waitFor(() -> !results.isEmpty());
        return results;
    }

    /** Lets the library's threads and the main looper run (up to 10 s of looper time). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(2);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }
}
