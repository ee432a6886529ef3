/*
 * Sends authenticated requests to the login service and turns replies into TobitLoginResponseV2
 * objects. The three public methods return null for a null session and otherwise all go through
 * sendRequest. sendRequest builds an optional JSON body, picks Bearer or Basic auth, calls
 * BASE_URL plus the path, and reads the reply, unwrapping gzip when the server reports it. A 200
 * reply with a parsable body yields SUCCESS with the server's max-age applied. A 401 reply yields
 * ERROR_UNAUTHORIZED. Any other code, an empty or unparsable body, or an I/O error yields null.
 * The class keeps no state, and each call opens and closes its own connection.
 */
package com.Renrivo.android.sdk.login.tobit.network;

import android.text.TextUtils;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.sdk.login.tobit.models.json.request.TobitRenewFBRequestV2;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

@SuppressWarnings("ALL")
public class TobitLoginNetV2 {

    /**
     * The system property "login.url" can replace this base. Paths are appended with no separator,
     * so the value has to end with a slash.
     */
    static final String BASE_URL = System.getProperty("login.url", "https://auth.sample-login.example/v2/");

    public TobitLoginNetV2 () {

    }

    /**
     * POSTs to "token" without a provider, so the body carries tokenType 1 and the stored long
     * token is sent as Bearer.
     */
    public TobitLoginResponseV2 getShortToken(SessionV2 session) {

        if (session != null) {
            return sendRequest(session, "token", null, "POST");
        }

        return null;
    }

    /**
     * GETs "token/renew" with no body, authorized by the stored long token.
     */
    public TobitLoginResponseV2 renewLongToken(SessionV2 session) {

        if (session != null) {
            return sendRequest(session, "token/renew", null, "GET");
        }

        return null;
    }

    /**
     * POSTs to "token" with tokenType 4. Auth comes from the provider access token, or from alias
     * and password when there is none.
     */
    public TobitLoginResponseV2 getLongToken(SessionV2 session, LoginTypes provider) {

        if (session == null) {
            return null;
        }

        return sendRequest(session, "token", provider, "POST");
    }

    private TobitLoginResponseV2 sendRequest( SessionV2 session, final String _function, LoginTypes provider, final String method) {

        TobitRenewFBRequestV2 request = null;

        // Only the "token" path gets a body. For "token/renew", request stays null and nothing is
        // written.
        if (_function.equals("token")) {
            if (provider != null) {
                request = new TobitRenewFBRequestV2(session.getLocationID(), 4);
            } else {
                request = new TobitRenewFBRequestV2(session.getLocationID(), 1);
            }
        }

        // The hash flag is set for Tobit logins that have a password when isPasswordNotHashed()
        // returns false. It is skipped when there is no body to carry it.
        if (session.getLoginType() == LoginTypes.Tobit && session.getPassword() != null && session.isPasswordNotHashed() == false) {

        	if ( request != null) {
                request.setHash(true);
			}
        }

        ObjectMapper mapper = new ObjectMapper();
        // Tell the mapper that all fields are auto detected,
        // even those without getter/setters
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

        String strValue = null;

        if (request != null) {
            try {
                // If serialization throws, strValue stays null and the request goes out without a
                // body.
                strValue = mapper.writeValueAsString(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TobitLoginResponseV2 retval = null;


        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {

            URL url = new URL(BASE_URL + _function);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setRequestMethod(method);

            // Login with a provider
            if ( provider != null && _function.equals("token")) {

                // A provider access token, when present, takes precedence over alias and password.
                if (session.getAccessToken() != null) {

                    // Access token of the provider.
                    String baseAuth = "Bearer " + session.getAccessToken();

                    urlConnection.setRequestProperty("Authorization", baseAuth);

                } else {

                    // Basic auth with alias and password
                    String baseAuth = "Basic " + Base64.encodeToString((session.getAlias() + ":" + session.getPassword()).getBytes(), Base64.NO_WRAP);

                    urlConnection.setRequestProperty("Authorization", baseAuth);
                }

                // The provider is named by its enum constant. The header is omitted for Tobit
                // itself.
                if (provider != LoginTypes.Tobit) {
                    urlConnection.setRequestProperty("X-Authorization-Provider", provider.name());
                }

            } else {

                // Covers every call without a provider, that is getShortToken and renewLongToken.
                String baseAuth = "Bearer " + session.getLongToken();
                urlConnection.setRequestProperty("Authorization", baseAuth);
            }

            // Only POST enables output, asks for compressed replies and declares a JSON body.
            if ( method.equals("POST")) {

                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                urlConnection.setRequestProperty("Content-Type", "application/json");
            } else {

                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setRequestProperty("Content-Type", "Accept: *");
            }

            urlConnection.setRequestProperty("Connection", "Keep-Alive");

            // Both the connect and the read wait may each take up to two minutes.
            urlConnection.setConnectTimeout(120000); // 120 seconds.
            urlConnection.setReadTimeout(120000);

            // The body is written and its stream closed before the status code is read.
            // getOutputStream opens the connection itself if needed.
            if (strValue != null && TextUtils.isEmpty(strValue) == false) {

                OutputStream os = null;

                os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(strValue);
                writer.flush();
                writer.close();
                os.close();

            }

            urlConnection.connect();

            // If the request has not been sent yet, getResponseCode sends it and waits for the
            // status line.
            int connResponseCode = urlConnection.getResponseCode();

            if ( connResponseCode == 200 ) { // Success.

                inputStream = urlConnection.getInputStream();

                String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
                String cacheControl = urlConnection.getHeaderField("Cache-Control");

                // Only a reply labelled "gzip" is wrapped for decompression. Any other encoding is
                // read as is.
                if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = null;
                StringBuilder sbObject = new StringBuilder();

                // readLine drops the line breaks, so the lines are joined directly into one JSON
                // string.
                while ((line = bufferedReader.readLine()) != null) {
                    sbObject.append(line);
                }

                // An empty body leaves retval null even on 200.
                if (sbObject.length() > 0) {

                    try {
                        retval = new TobitLoginResponseV2(new JSONObject(sbObject.toString()));
                        // The status is set only after both keys have parsed.
                        retval.setStatus(ResponseStatusCode.SUCCESS);

                        if (cacheControl != null && TextUtils.isEmpty(cacheControl) == false) {

                            // parse response header for "Cache-Control" and update the cache expiry
                            String[] cacheConrolArray = cacheControl.split(",");

                            // For the header "no-cache, max-age=3600", only the second item
                            // contains "max-age". Stripping non-digits leaves "3600", so expiry
                            // becomes now + 3600 s. If several items match, the last one wins. An
                            // item with no digits throws NumberFormatException, which is caught
                            // and leaves the expiry in the past.
                            if (cacheConrolArray.length > 0) {
                                for (String item : cacheConrolArray) {
                                    if (item.contains("max-age")) {
                                        try {
                                            retval.setCacheControl(Integer.parseInt(item.replaceAll("[^0-9]", "")));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // A failure inside the constructor happens before the assignment, so
                        // retval stays null.
                        t.printStackTrace();
                    }

                }

            } else if ( connResponseCode == 401) { // Failed: wrong user or password

                // A 401 gives a response with no token and no expiry, so callers must check the
                // status first.
                retval = new TobitLoginResponseV2();
                retval.setStatus(ResponseStatusCode.ERROR_UNAUTHORIZED);
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        } catch (ProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            // Runs on success and on every caught failure, so streams are closed and the
            // connection is released either way.
            if ( inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if ( bufferedReader != null) {

                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if ( urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Null unless a 200 reply parsed or the server answered 401.
        return retval;
    }
}
