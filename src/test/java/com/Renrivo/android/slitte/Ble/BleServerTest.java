package com.Renrivo.android.slitte.Ble;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.os.ParcelUuid;

import com.Renrivo.android.chayns.calls.action.general.BleServerCall;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.web.ChaynsWebView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The pages' BLE Wi-Fi setup server (BLE_SERVER, BLE_WIFI_*) and the setup-key server (BLE_SCAN). */
@RunWith(RobolectricTestRunner.class)
public class BleServerTest {
    private static final UUID CHARACTERISTIC = UUID.fromString(BleServerCall.CHARACTERISTIC_UUID);

    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    private ChaynsWebView page;

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private void openPage() {
        page = firstTapp();
    }

    /** What Android does on bindService: creates the service and hands out its binder. */
    private static <S extends Service> ServiceController<S> bindable(Class<S> _class) {
        ServiceController<S> service = Robolectric.buildService(_class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), _class), service.get().onBind(null));
        return service;
    }

    private String lastUrl() {
        return shadowOf(page).getLastLoadedUrl();
    }

    @After
    public void tearDown() {
        finishAll();
    }

    @Test
    public void pageSetsUpWifiOfADeviceThroughTheServer() {
        BleServerService service = bindable(BleServerService.class).get();
        openPage();
        assertEquals("javascript:srv({\"bleStatus\":0,\"bleDevices\":[]})", jsCall(page, "{\"action\":156,\"value\":{\"enabled\":true,\"callback\":\"srv\"}}"));
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        assertTrue(shadowOf(advertiser).getLastAdvertisingData().getServiceUuids().contains(ParcelUuid.fromString(BleServerCall.SERVICE_UUID)));

        // a device connects and tells its setup key, in packets
        BluetoothGattServer server = ReflectionHelpers.getField(service, "m_gattServer");
        BluetoothGattCharacteristic characteristic = server.getService(UUID.fromString(BleServerCall.SERVICE_UUID)).getCharacteristic(CHARACTERISTIC);
        shadowOf(server).notifyConnection(device);
        write(server, characteristic, "{\"command\":4,\"bleDevice\":{\"setupKey\":\"K1\",\"name\":\"Lamp\"}}");
        assertEquals("javascript:srv({\"bleStatus\":0,\"bleDevices\":[{\"name\":\"Lamp\",\"macAddress\":\"00:11:22:33:44:55\",\"connected\":true,\"setupKey\":\"K1\"}]})", lastUrl());

        // the page scans for Wi-Fi through it: the device gets the command, its result reaches the page
        jsCall(page, "{\"action\":149,\"value\":{\"enabled\":true,\"setupKey\":\"K1\",\"callback\":\"scan\"}}");
        assertEquals("{\"command\":1}", notified(characteristic));
        write(server, characteristic, "{\"command\":2,\"result\":1,\"accessPoint\":{\"SSID\":\"Home\",\"level\":-40,\"security\":2}}");
        assertEquals("javascript:scan({\"accessPoint\":{\"SSID\":\"Home\",\"level\":-40,\"connected\":false,\"security\":2},\"wifiScanStatus\":1})", lastUrl());

        // and has it join one
        jsCall(page, "{\"action\":150,\"value\":{\"setupKey\":\"K1\",\"ssid\":\"Home\",\"security\":2,\"key\":\"pw\",\"callback\":\"con\"}}");
        assertEquals("{\"command\":2,\"wifiConfiguration\":{\"ssid\":\"Home\",\"security\":2,\"key\":\"pw\"}}", notified(characteristic));
        write(server, characteristic, "{\"command\":3,\"result\":5}");
        assertEquals("javascript:con({\"status\":5})", lastUrl());
    }

    @Test
    public void unknownDeviceAndBluetoothOff() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        bindable(BleServerService.class);
        openPage();
        // the server runs, but without Bluetooth it cannot advertise, and the user is asked to turn it on
        assertEquals("javascript:srv({\"bleStatus\":1,\"bleDevices\":[]})", jsCall(page, "{\"action\":156,\"value\":{\"enabled\":true,\"callback\":\"srv\"}}"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf((Activity) page.getContext()).getNextStartedActivityForResult().intent.getAction());
        // no device with that setup key is connected
        assertEquals("javascript:scan({\"wifiScanStatus\":3})", jsCall(page, "{\"action\":149,\"value\":{\"enabled\":true,\"setupKey\":\"K9\",\"callback\":\"scan\"}}"));
        assertEquals("javascript:con({\"status\":8})", jsCall(page, "{\"action\":150,\"value\":{\"setupKey\":\"K9\",\"ssid\":\"Home\",\"callback\":\"con\"}}"));
    }

    @Test
    public void pageStartsAndStopsTheSetupKeyServer() throws Exception {
        ServiceController<AutostartBleServerService> service = bindable(AutostartBleServerService.class);
        openPage();
        jsCall(page, "{\"action\":148,\"value\":{\"enabled\":true,\"setupKey\":\"K1\",\"callback\":\"bs\"}}");
        Thread.sleep(1200);  // the service publishes its server on a thread of its own
        idle();
        BluetoothLeAdvertiser advertiser = BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser();
        assertTrue(shadowOf(advertiser).getLastAdvertisingData().getServiceUuids().contains(ParcelUuid.fromString(SlitteApp.bleServiceUuid())));

        // the stack adds the service, a device subscribes to it
        BluetoothGattServer server = ReflectionHelpers.getField(service.get().bleGattService, "mBluetoothGattServer");
        BluetoothGattService gattService = server.getServices().get(0);
        BluetoothGattServerCallback stack = shadowOf(server).getGattServerCallback();
        stack.onServiceAdded(BluetoothGatt.GATT_SUCCESS, gattService);
        idle();
        assertEquals("javascript:bs({\"bleStatus\":0})", lastUrl());
        BluetoothGattDescriptor descriptor = gattService.getCharacteristics().get(0).getDescriptors().get(0);
        stack.onDescriptorWriteRequest(device, 1, descriptor, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        idle();
        assertEquals("javascript:bs({\"bleStatus\":1})", lastUrl());
        // a read of a command that was never set, and a write that is not JSON, are answered
        stack.onCharacteristicReadRequest(device, 2, 0, gattService.getCharacteristics().get(0));
        stack.onCharacteristicWriteRequest(device, 3, gattService.getCharacteristics().get(0), false, true, 0, "no json{".getBytes(StandardCharsets.UTF_8));

        // stopped, Android destroys the service that no one binds any more
        jsCall(page, "{\"action\":148,\"value\":{\"enabled\":false,\"setupKey\":\"K1\",\"callback\":\"bs\"}}");
        service.destroy();
        idle();
        assertEquals("javascript:bs({\"bleStatus\":3})", lastUrl());
    }

    /** The client writes _message in packets of 19 characters, framed as the server frames them. */
    private void write(BluetoothGattServer _server, BluetoothGattCharacteristic _characteristic, String _message) {
        String data = "0" + _message;
        for (int i = 0; i < data.length(); i += 19) {
            String packet = (i == 0 ? "" : i + 19 >= data.length() ? "3" : "2") + data.substring(i, Math.min(data.length(), i + 19));
            shadowOf(_server).notifyOnCharacteristicWriteRequest(device, i, _characteristic, false, true, 0, packet.getBytes(StandardCharsets.UTF_8));
        }
        idle();
    }

    /** The message the server notified the device of, put together from its packets 200 ms apart. */
    private static String notified(BluetoothGattCharacteristic _characteristic) {
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(i == 0 ? 0 : 200, TimeUnit.MILLISECONDS);
            String packet = new String(_characteristic.getValue(), StandardCharsets.UTF_8);
            message.append(packet.substring(1));
            if (packet.startsWith("1") || packet.startsWith("3")) {
                return message.toString();
            }
        }
        return null;
    }
}
