package com.Renrivo.android.slitte.web.call;

import static com.Renrivo.android.testing.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;

import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.web.ChaynsWebView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.LoginEndpoints;

/** The page's file, picture, share, app cache, calendar, badge and global data calls (ChaynsDataFactory). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataCallsTest {

    private ChaynsWebView m_webView;
    private Activity m_activity;

    @Before
    public void setUp() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m_webView = firstTapp();
        m_activity = (Activity) m_webView.getContext();
    }

    @After
    public void tearDown() {
        finishAll();
        SessionV2.getActiveSession(app()).clearSession();
    }

    /** Makes the page's call (written with ' for ") and returns what the page was answered last. */
    private String js(String _call) {
        return jsCall(m_webView, _call.replace('\'', '"')).replace('"', '\'');
    }

    /** The page's answer to _callback, once the upload running for it has ended. */
    private String answerTo(String _callback) {
        for (int i = 0; i < 20 && !shadowOf(m_webView).getLastLoadedUrl().startsWith("javascript:" + _callback + "("); i++) {
            idle();
        }
        return shadowOf(m_webView).getLastLoadedUrl().replace('"', '\'');
    }

    /** The next activity started for a result, which Android would show (Robolectric lists it twice). */
    private ShadowActivity.IntentForResult started() {
        shadowOf(m_activity).getNextStartedActivity();
        return shadowOf(m_activity).getNextStartedActivityForResult();
    }

    /** Does what the camera does: puts a photo in the file the intent names; returns the photo. */
    private static byte[] takePhoto(Intent _camera) throws IOException {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        try (FileOutputStream out = new FileOutputStream(((Uri) _camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(jpeg.toByteArray());
        }
        return jpeg.toByteArray();
    }

    /** The file at the URL in _answer, as the stub server serves it. */
    private static byte[] uploaded(String _answer) throws IOException {
        Matcher url = Pattern.compile("'(http://localhost:8089/upload/files/[^']+)'").matcher(_answer);
        assertTrue(_answer, url.find());
        try (InputStream in = new URL(url.group(1)).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void fileChooserUploadsThePictureTakenAndAnswersItsUrl() throws IOException {
        js("{'action':21,'value':{'callback':'cb'}}");
        ShadowActivity.IntentForResult chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        byte[] photo = takePhoto((Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]);
        shadowOf(m_activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        String answer = answerTo("cb");
        assertTrue(answer, answer.startsWith("javascript:cb({'url':'http://localhost:8089/upload/files/"));
        assertArrayEquals(photo, uploaded(answer));
    }

    @Test
    public void takePhotoUploadsThePhotoAndAnswersItsUrl() throws IOException {
        js("{'action':141,'value':{'callback':'cb'}}");
        ShadowActivity.IntentForResult camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] photo = takePhoto(camera.intent);
        shadowOf(m_activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String answer = answerTo("cb");
        assertTrue(answer, answer.startsWith("javascript:cb('http://localhost:8089/upload/files/"));
        assertArrayEquals(photo, uploaded(answer));

        // shared by its URL, the photo goes to the app chosen as a file
        js("{'action':80,'value':{'text':'Unser Kuchen','imageUrl':" + answer.substring(answer.indexOf('(') + 1, answer.length() - 1) + "}}");
        Intent chooser = null;
        for (int i = 0; i < 10 && (chooser = shadowOf(m_activity).getNextStartedActivity()) == null; i++) {
            // Picasso hands the loaded picture on after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            idle();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        byte[] shared = Files.readAllBytes(Paths.get(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
        assertEquals(40, BitmapFactory.decodeByteArray(shared, 0, shared.length).getWidth());
    }

    @Test
    public void fileUploadSendsTheChosenFileToThePagesServerAndAnswersItsAnswer() throws IOException {
        js("{'action':110,'value':{'callback':'cb','serverUrl':'http://localhost:8089/upload/menu','mimeType':'application/pdf'}}");
        Intent chooser = started().intent;
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri document = Uri.parse("content://com.example.documents/document/7");
        shadowOf(app().getContentResolver()).registerInputStream(document, new ByteArrayInputStream("%PDF-1.4 Karte".getBytes()));
        shadowOf(m_activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
        String answer = answerTo("cb");
        assertTrue(answer, answer.startsWith("javascript:cb({'response':{'url':'http://localhost:8089/upload/files/") && answer.endsWith("'size':14}})"));
        assertEquals("%PDF-1.4 Karte", new String(uploaded(answer)));
    }

    @Test
    public void aCancelledChooserOrAFailedUploadAnswersWithoutAFile() {
        js("{'action':21,'value':{'callback':'cb1'}}");
        shadowOf(m_activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cb1({})", answerTo("cb1"));
        js("{'action':141,'value':{'callback':'cb2'}}");
        shadowOf(m_activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cb2(null)", answerTo("cb2"));
        js("{'action':110,'value':{'callback':'cb3','serverUrl':'http://localhost:8089/upload/menu'}}");
        shadowOf(m_activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:cb3({})", answerTo("cb3"));
        js("{'action':110,'value':{'callback':'cb5','serverUrl':'http://localhost:8089/upload/menu'}}");
        shadowOf(m_activity).receiveResult(started().intent, Activity.RESULT_OK, null);
        assertEquals("javascript:cb5({})", answerTo("cb5"));

        // the server refuses the upload
        js("{'action':110,'value':{'callback':'cb4','serverUrl':'http://localhost:8089/no-upload/'}}");
        Uri document = Uri.parse("content://com.example.documents/document/8");
        shadowOf(app().getContentResolver()).registerInputStream(document, new ByteArrayInputStream("x".getBytes()));
        shadowOf(m_activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("javascript:cb4({})", answerTo("cb4"));
    }

    @Test
    public void shareContentAndSharingApps() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Send";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        assertEquals("javascript:cb({'apps':['com.example.mail']})", js("{'action':79,'value':{'callback':'cb'}}"));

        js("{'action':80,'value':{'text':'Heute Kuchen!'}}");
        Intent send = shadowOf(m_activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Heute Kuchen!", send.getStringExtra(Intent.EXTRA_TEXT));

        js("{'action':80,'value':{'text':'Heute Kuchen!','app':'com.example.mail'}}");
        send = shadowOf(m_activity).getNextStartedActivity();
        assertEquals("com.example.mail", send.getPackage());
    }

    @Test
    public void appCacheAnswersTheValueSetToTheTappsItsAccessModeAllows() {
        js("{'action':73,'value':{'key':'order','value':{'drinks':[1,2]}}}");
        js("{'action':73,'value':{'key':'table','value':5,'accessMode':2}}");
        js("{'action':73,'value':{'key':'guest','value':'Ada','accessMode':1,'tappIDs':[2]}}");
        js("{'action':73,'value':{'key':'nobody','value':'x','accessMode':1}}");
        assertEquals("javascript:cb({'key':'order','value':{'drinks':[1,2]}})", js("{'action':74,'value':{'key':'order','callback':'cb'}}"));
        assertEquals("javascript:cb({'key':'table','value':5})", js("{'action':74,'value':{'key':'table','accessMode':2,'callback':'cb'}}"));
        assertEquals("javascript:cb({'key':'table'})", js("{'action':74,'value':{'key':'table','callback':'cb'}}"));
        assertEquals("javascript:cb({'key':'nobody'})", js("{'action':74,'value':{'key':'nobody','accessMode':1,'callback':'cb'}}"));

        // the tapp Pictures (2) reads the public value and the protected one allowed to it, not the private one
        js("{'action':2,'value':{'id':2}}");
        m_webView = find(m_activity.getWindow().getDecorView(), ChaynsWebView.class);
        assertEquals(2, m_webView.getChaynsCalls().getTab().getTappID());
        pageLoaded(m_webView);
        assertEquals("javascript:cb({'key':'order','value':{'drinks':[1,2]}})", js("{'action':74,'value':{'key':'order','callback':'cb'}}"));
        assertEquals("javascript:cb({'key':'guest','value':'Ada'})", js("{'action':74,'value':{'key':'guest','accessMode':1,'callback':'cb'}}"));
        assertEquals("javascript:cb({'key':'table'})", js("{'action':74,'value':{'key':'table','accessMode':2,'callback':'cb'}}"));
    }

    @Test
    public void saveEventHandsTheEventToTheCalendar() {
        js("{'action':29,'value':{'name':'Sommerfest','location':'Garten','description':'Mit Musik','startTime':1719932400,'endTime':1719943200}}");
        Intent insert = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Sommerfest Garten Mit Musik", insert.getStringExtra(CalendarContract.Events.TITLE) + " "
                + insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION) + " " + insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals(1719932400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1719943200000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
    }

    @Test
    public void setAppIconBadgeSetsAndClearsTheLauncherBadge() {
        js("{'action':105,'value':{'count':3}}");
        js("{'action':105,'value':{'count':0}}");
        StringBuilder counts = new StringBuilder();
        for (Intent broadcast : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(broadcast.getAction())) {
                assertEquals("com.Renrivo.android.slitte.SlitteSplashScreenActivity", broadcast.getStringExtra("badge_count_class_name"));
                counts.append(broadcast.getIntExtra("badge_count", -1)).append(' ');
            }
        }
        assertTrue(counts.toString(), counts.toString().endsWith("3 0 "));
    }

    @Test
    public void globalInformationAnswersTheSitesAndTheUsersData() {
        JsonObject person = new JsonObject();
        person.addProperty("PersonID", "131-00042");
        person.addProperty("FirstName", "Ada");
        person.addProperty("LastName", "Gast");
        LoginManager.getInstance().openTobitSession(LoginEndpoints.webToken(person, 600));
        idle();
        m_webView = find(m_activity.getWindow().getDecorView(), ChaynsWebView.class);
        pageLoaded(m_webView);
        String answer = js("{'action':18,'value':{'callback':'cb'}}");
        assertTrue(answer, answer.startsWith("javascript:cb({'siteId':'75502-04406','locationId':77890,'locationName':'Cafe am Markt'"));
        assertTrue(answer, answer.contains("'tappId':1,'isLoggedIn':true,'personId':'131-00042'"));
        assertTrue(answer, answer.contains("'firstName':'Ada','lastName':'Gast'"));
    }
}
