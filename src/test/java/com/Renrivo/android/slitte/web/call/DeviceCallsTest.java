package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Base64;

import com.Renrivo.android.FTL.next.FTLManager;
import com.Renrivo.android.barcode.activities.CameraActivity;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteSplashScreenActivity;
import com.Renrivo.android.slitte.manager.OtaKeyController;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The device areas of the JS bridge (NFC, QR codes, beacons, audio and speech, network, car key,
 * FTL) in the running app: a call into chaynsApp.jsonCall on the tapp's web view as the page makes
 * it, the device's part delivered as Android delivers it, the answer read from the javascript: URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {

    private static final String SOUND = "http://localhost:8089/sounds/ping.mp3";

    private ActivityController<SlitteActivity> m_main;
    private ChaynsWebView m_webView;

    /** Starts the app from the launcher; _siteLoaded runs once the site's data is there. */
    private void startApp(Runnable _siteLoaded) {
        useStubServer();
        loadSite();
        if (_siteLoaded != null) {
            _siteLoaded.run();
        }
        Activity splash = start(SlitteSplashScreenActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        m_main = Robolectric.buildActivity(SlitteActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle();
        m_webView = find(m_main.get().getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(m_webView);
    }

    /** Closes the app, so that it hears no events of later tests. */
    @After
    public void closeApp() {
        finishAll();
        m_main.pause().stop().destroy();
        idle();
    }

    private void startOnDeviceWithNfc(boolean _nfc) {
        ShadowNfcAdapter.setNfcHardwareExists(_nfc);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, _nfc);
        startApp(null);
    }

    private String call(String _json) {
        return jsCall(m_webView, _json);
    }

    private String page() {
        return shadowOf(m_webView).getLastLoadedUrl();
    }

    /** The activity that _from started for a result last. */
    private static IntentForResult startedBy(Activity _from) {
        return shadowOf(_from).getNextStartedActivityForResult();
    }

    private void idleFor(long _millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_millis));
        idle();
    }

    /** A card laid on the device with the app in front: NFC fills the foreground dispatch's intent. */
    private void tag(byte[] _id) throws Exception {
        shadowOf(NfcAdapter.getDefaultAdapter(m_main.get())).getIntent().send(app(), 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_ID, _id).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        m_main.pause().newIntent(shadowOf(app()).getNextStartedActivity()).resume();
        idle();
    }

    @Test
    public void nfcCardReachesTheRfidCallbackUntilThePageTurnsItOff() throws Exception {
        startOnDeviceWithNfc(true);
        shadowOf(NfcAdapter.getDefaultAdapter(m_main.get())).setEnabled(true);
        assertEquals("javascript:nfc({\"available\":true,\"enabled\":true})", call("{\"action\":118,\"value\":{\"callback\":\"nfc\"}}"));
        call("{\"action\":38,\"value\":{\"enabled\":true,\"callback\":\"card\"}}");
        // an 8-byte ID ending in 0xE0 is read in reverse, without that byte
        tag(new byte[]{1, 2, 3, 4, 5, 6, 7, (byte) 0xE0});
        assertEquals("javascript:card({\"rfid\":\"07060504030201\"})", page());
        tag(new byte[]{4, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4});
        assertEquals("javascript:card({\"rfid\":\"04A1B2C3D4\"})", page());
        call("{\"action\":38,\"value\":{\"enabled\":false}}");
        tag(new byte[]{4, 5, 6, 7});
        assertEquals("javascript:card({\"rfid\":\"04A1B2C3D4\"})", page());
    }

    @Test
    public void nfcWithoutAdapterIsReported() {
        startOnDeviceWithNfc(false);
        assertEquals("javascript:nfc({\"available\":false,\"enabled\":false})", call("{\"action\":118,\"value\":{\"callback\":\"nfc\"}}"));
    }

    @Test
    public void nfcSwitchedOffIsReportedAndRecognitionTellsOfACardOutOfReach() throws Exception {
        startOnDeviceWithNfc(true);
        assertEquals("javascript:nfc({\"available\":true,\"enabled\":false})", call("{\"action\":118,\"value\":{\"callback\":\"nfc\"}}"));
        // recognition hands the card to the check service with the page's interval and vibration
        call("{\"action\":93,\"value\":{\"timeout\":300,\"vibration\":true,\"callback\":\"present\"}}");
        shadowOf(app()).clearStartedServices();
        tag(new byte[]{4, 5, 6, 7});
        Intent check = null;
        for (Intent started : shadowOf(app()).getAllStartedServices()) {
            check = NFCRecognitionCheckService.class.getName().equals(started.getComponent().getClassName()) ? started : check;
        }
        assertEquals(300, check.getIntExtra("INTENT_EXTRA_INTERVAL", 0));
        assertTrue(check.getBooleanExtra("INTENT_EXTRA_VIBRATE", false));
        Robolectric.buildService(NFCRecognitionCheckService.class, check).create().startCommand(0, 1);
        idle();
        assertEquals("javascript:present({\"connected\":false})", page());
    }

    @Test
    public void qrCodeMadeForThePageIsReadByAScanWithThePagesCamera() {
        startApp(null);
        String made = call("{\"action\":33,\"value\":{\"text\":\"site QR\",\"callback\":\"made\"}}");
        assertTrue(made.startsWith("javascript:made(\"data:image/png;base64,"));
        byte[] png = Base64.decode(made.substring(made.indexOf(',') + 1, made.length() - 2), Base64.DEFAULT);

        ComponentName cameraApp = new ComponentName("com.example.camera", "com.example.camera.Shoot");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(cameraApp);
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(cameraApp, shoot);

        call("{\"action\":34,\"value\":{\"callback\":\"scanned\",\"cameraType\":1,\"timeout\":60000}}");
        IntentForResult scan = startedBy(m_main.get());
        Activity camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        IntentForResult picture = startedBy(camera);
        assertEquals(1, picture.intent.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        shadowOf(camera).receiveResult(picture.intent, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeByteArray(png, 0, png.length)));
        assertTrue(camera.isFinishing());
        shadowOf(m_main.get()).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertEquals("javascript:scanned(\"site QR\")", page());

        // the page's time limit ends a scan without a code
        call("{\"action\":34,\"value\":{\"callback\":\"late\",\"timeout\":5000}}");
        scan = startedBy(m_main.get());
        camera = Robolectric.buildActivity(CameraActivity.class, scan.intent).setup().get();
        assertNull(startedBy(camera).intent.getExtras());
        idleFor(5000);
        assertTrue(camera.isFinishing());
        shadowOf(m_main.get()).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        assertEquals("javascript:late(null)", page());
    }

    @Test
    public void beaconsSeenOnceBluetoothIsOnReachThePage() {
        startApp(new Runnable() {
            @Override
            public void run() {
                // the site has beacons
                String settings = Preferences.getPreference(app(), "PREF_SETTINGS_LOCATION", (String) null);
                SettingsManager.getINSTANCE().saveLocationSetttingsResponse(new Gson().fromJson(
                        settings.replace("\"beaconTimestamp\":0", "\"beaconTimestamp\":1"), LocationSettingsResponse.class));
                shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
            }
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        IntentForResult askOn = startedBy(m_main.get());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, askOn.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(m_main.get()).receiveResult(askOn.intent, Activity.RESULT_OK, null);

        // an iBeacon's advertisement: Apple's company id, type 0x02 0x15, UUID, major 7, minor 258, power
        byte[] ad = new byte[30];
        byte[] head = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        System.arraycopy(head, 0, ad, 0, head.length);
        for (int i = 0; i < 16; i++) {
            ad[9 + i] = (byte) (0x10 + i);
        }
        ad[26] = 7;
        ad[27] = 1;
        ad[28] = 2;
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(ad), -60, 0);
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        assertTrue(call("{\"action\":39,\"value\":{\"callback\":\"near\"}}").startsWith(
                "javascript:near([{\"uuid\":\"10111213-1415-1617-1819-1a1b1c1d1e1f\",\"major\":7,\"minor\":258,"));
        assertEquals("javascript:status({\"bluetoothAvailable\":true,\"hasBeacons\":true})", call("{\"action\":46,\"value\":{\"callback\":\"status\"}}"));

        // a device search pauses the beacon scan, and its end starts it again
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        call("{\"action\":41,\"value\":{\"enabled\":true,\"callback\":\"found\"}}");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        call("{\"action\":41,\"value\":{\"enabled\":false,\"callback\":\"found\"}}");
        assertFalse(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void soundIsAnsweredWhenItEndsAndSpeechGoesBothWays() {
        startApp(null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(400, 0));
        call("{\"action\":98,\"value\":{\"url\":\"" + SOUND + "\",\"callback\":\"played\"}}");
        assertFalse(page().startsWith("javascript:played"));
        idleFor(500);
        assertEquals("javascript:played(null)", page());

        call("{\"action\":83,\"value\":{\"text\":\"Guten Tag\",\"language\":\"de-DE\"}}");
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Guten Tag", shadowOf(speech).getLastSpokenText());
        assertEquals(Locale.GERMANY, shadowOf(speech).getCurrentLanguage());

        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(app().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app().getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        call("{\"action\":82,\"value\":{\"callback\":\"heard\",\"language\":\"de-DE\"}}");
        IntentForResult listen = startedBy(m_main.get());
        assertEquals("de-DE", listen.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(m_main.get()).receiveResult(listen.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hallo welt"))));
        idle();
        assertEquals("javascript:heard([\"hallo welt\"])", page());
    }

    @Test
    public void soundOnMuteOrUnplayableAndSpeechWithoutRecognizer() {
        startApp(null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(400, 0));
        app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        call("{\"action\":98,\"value\":{\"url\":\"" + SOUND + "\",\"callback\":\"muted\"}}");
        idleFor(500);
        assertFalse(page().startsWith("javascript:muted"));
        // played on mute when the page asks; one that cannot be loaded is answered at once
        assertEquals("javascript:broken(null)", call("{\"action\":98,\"value\":{\"url\":\"http://localhost:8089/none.mp3\",\"playOnMute\":true,\"callback\":\"broken\"}}"));

        assertEquals("javascript:heard(null)", call("{\"action\":82,\"value\":{\"callback\":\"heard\"}}"));
    }

    @Test
    public void networkListenerHearsTheStateNowAndEachChange() {
        startApp(null);
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        assertEquals("javascript:net({\"connected\":true,\"type\":\"wifi\"})", call("{\"action\":76,\"value\":{\"callback\":\"net\"}}"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("javascript:net({\"connected\":false,\"type\":\"none\"})", page());
    }

    @Test
    public void areasWithoutFactoryAnswerTheirFallbackAndUnknownActionsNothing() {
        startApp(null);
        assertEquals("javascript:battery(null)", call("{\"action\":138,\"value\":{\"callback\":\"battery\",\"permanent\":true}}"));
        assertEquals("javascript:device(null)", call("{\"action\":139,\"value\":{\"callback\":\"device\"}}"));
        assertEquals("javascript:snap(null)", call("{\"action\":132,\"value\":{\"callback\":\"snap\"}}"));
        // a print job and an action code that no call has are dropped
        assertEquals("javascript:snap(null)", call("{\"action\":158,\"value\":{\"callback\":\"printed\",\"printJob\":{\"printWidth\":384}}}"));
        assertEquals("javascript:snap(null)", call("{\"action\":9999,\"value\":{\"callback\":\"unknown\"}}"));
    }

    @Test
    public void otaCallsReachTheCarKeyController() {
        startApp(null);
        final List<Activity> asked = new ArrayList<>();
        new OtaKeyController() {
            @Override
            public void requestPermissions(Activity _activity) {
                asked.add(_activity);
            }
        };
        try {
            call("{\"action\":134,\"value\":{\"callback\":\"permitted\"}}");
            assertEquals(Arrays.asList(m_main.get()), asked);
            // this build has no car-key SDK: a command is answered with no result
            assertEquals("javascript:sent(null)", call("{\"action\":136,\"value\":{\"action\":1,\"callback\":\"sent\"}}"));
        } finally {
            new OtaKeyController();
        }
    }

    @Test
    public void ftlReportsNoMicrophoneUntilItIsAllowedThenTheLevel() {
        startApp(null);
        assertEquals("javascript:ftl({\"event\":3,\"text\":\"no microphone\"})", call("{\"action\":48,\"value\":{\"enabled\":true,\"callback\":\"ftl\"}}"));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(m_main.get()).getLastRequestedPermission().requestedPermissions);

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] _samples, int _offset, int _size, boolean _blocking) {
                Arrays.fill(_samples, _offset, _offset + _size, (short) (Short.MAX_VALUE / 2));
                return _size;
            }
        });
        try {
            assertEquals("javascript:ftl({\"event\":1,\"text\":\"49\"})", call("{\"action\":48,\"value\":{\"enabled\":true,\"callback\":\"ftl\"}}"));
            call("{\"action\":48,\"value\":{\"enabled\":false}}");
            assertFalse(FTLManager.getINSTANCE().isRunning());
            call("{\"action\":49,\"value\":{\"sound\":1}}");
            assertEquals(ToneGenerator.TONE_PROP_NACK, ShadowToneGenerator.getPlayedTones().get(0).type());
        } finally {
            FTLManager.getINSTANCE().stop();
            ShadowAudioRecord.clearSource();
        }
    }
}
