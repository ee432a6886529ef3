package com.Renrivo.android.sdk.login.tobit.network;

import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.Session;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequestV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The older Session's access to the sign-in service: a web token for the alias and hashed password
 * of a Tobit login, or for the access token of a Facebook login, from the same "token" endpoint that
 * TobitLoginNetV2 uses. Null when the service can't be reached or answers otherwise.
 */
public class TobitLoginNet {

    public TobitLoginResponse renew(Session _session) {
        String credentials = _session.getAlias() + ":" + _session.getPassword();
        return request(_session, "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP), null);
    }

    public TobitLoginResponse renewFB(Session _session) {
        return request(_session, "Bearer " + _session.getAccessToken(), LoginTypes.Facebook);
    }

    private TobitLoginResponse request(Session _session, String _authorization, LoginTypes _provider) {
        HttpURLConnection connection = null;
        try {
            TobitRenewFBRequestV2 body = new TobitRenewFBRequestV2(_session.getLocationID(), 1);
            // the Session keeps the password hashed only
            body.setHash(_provider == null);
            ObjectMapper mapper = new ObjectMapper();
            mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

            connection = (HttpURLConnection) new URL(TobitLoginNetV2.BASE_URL + "token").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", _authorization);
            if (_provider != null) {
                connection.setRequestProperty("X-Authorization-Provider", _provider.name());
            }
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mapper.writeValueAsBytes(body));
            }
            int status = connection.getResponseCode();
            if (status == 401) {
                return new TobitLoginResponse(ResponseStatusCode.ERROR_USER_NOT_AUTHENTICATED, null);
            }
            if (status == 200) {
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    String token = new JSONObject(scanner.useDelimiter("\\A").next()).getString("token");
                    return new TobitLoginResponse(ResponseStatusCode.SUCCESS, token);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
