package com.Renrivo.android.api.base;

import com.Renrivo.android.chayns.api.models.PushSetting;
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse;
import com.Renrivo.android.chayns.api.models.response.TappsResponse;
import com.Renrivo.android.chayns.api.network.ChaynsAPIClient;
import com.Renrivo.android.chayns.api.network.ServerURL;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SiteApiTest {

    @BeforeClass
    public static void startStubServer() {
        StubServer.start();
    }

    private static ChaynsAPIClient client() {
        return new ChaynsAPIClient(RuntimeEnvironment.getApplication(), true, false, "token", "de", "test");
    }

    @Test
    public void loadsTheSiteAndReadsBackSavedPushSettings() {
        ChaynsAPIClient client = client();
        LocationSettingsResponse settings = client.getLocationSettings();
        assertTrue(settings.isSuccess());
        assertEquals("Cafe am Markt", settings.getData().getLocationName());
        assertEquals("8b4513", settings.getData().getDesign().getColor());
        assertEquals(2, settings.getData().getPushTypes().size());

        TappsResponse tapps = client.getTapps(0);
        assertEquals(5, tapps.getData().size());
        assertEquals(2, tapps.getData().get(2).getChildren().size());

        PushSetting setting = new PushSetting();
        setting.setId(2);
        setting.setDisplay(false);
        setting.setVoice(true);
        assertEquals(200, client.saveUserPushSettings(Collections.singletonList(setting)).getStatus());
        List<PushSetting> read = client.getUserPushSettings().getData();
        assertEquals(1, read.size());
        assertEquals(2, read.get(0).getId());
        assertFalse(read.get(0).isDisplay());
        assertTrue(read.get(0).isSound());
        assertTrue(read.get(0).getVoice());
    }

    @Test
    public void aServerErrorBecomesAnUnsuccessfulResponse() {
        String url = "http://localhost/api/v5/1/Settings";
        Response page = new Response(url, 500, "Server Error", Collections.emptyList(), new TypedString("<html>down</html>"));
        RetrofitError[] errors = {
                RetrofitError.httpError(url, page, new GsonConverter(new Gson()), LocationSettingsResponse.class),
                RetrofitError.networkError(url, new IOException("connection refused"))};
        for (RetrofitError error : errors) {
            LocationSettingsResponse response = client().checkError(LocationSettingsResponse.class, error);
            assertFalse(response.isSuccess());
            assertNull(response.getData());
        }
    }

    @Test
    public void anAnswerOfNoSuccessReachesTheCaller() {
        // an unknown tapp: the server answers 404 with {"success": false, "timestamp": ...}
        TappsResponse response = client().getTapp(999);
        assertFalse(response.isSuccess());
        assertNull(response.getData());
        assertTrue(response.getTimestamp() > 0);
    }

    @Test
    public void theDebugFlagChoosesTheServer() {
        assertEquals("http://localhost:8089/api/v5/77890", ServerURL.getAPIURL(RuntimeEnvironment.getApplication(), "v5", 77890, true));
        assertEquals("https://api.example.com/api/v5/77890", ServerURL.getAPIURL(RuntimeEnvironment.getApplication(), "v5", 77890, false));
    }
}
