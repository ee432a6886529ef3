/*
 * Sends a JSON POST request and returns only the HTTP status code, with 0 standing for every
 * failure. The single real overload builds a User-Agent from app resources and the version code,
 * adds a bearer token from the login manager when one is set, writes the body, reads the status
 * and always disconnects. The response body is never read, so callers only learn whether the
 * server accepted the call.
 */
package com.Renrivo.android.slitte.network;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper
{
    /**
     * Same request as the four-argument overload, but without the device identifier appended to
     * the User-Agent.
     */
    public static int POST(String url, String data, Context context)
    {
        return POST(url, data, context, false);
    }

    /**
     * Runs the request on the calling thread and blocks it. The result is the HTTP status code, or
     * 0 when no network connection is reported or anything is thrown, so a caller cannot tell an
     * offline device from a failed request.
     */
    public static int POST(String url, String data, Context context, boolean addDeviceIdToUserAgent)
    {
        try
        {
            if (StaticMethods.hasNetworkConnection(context))
            {
                InputStream is = null;
                BufferedReader br = null;
                HttpURLConnection urlConnection = null;

                try
                {
                    Logger.i("-----> REQUEST " + url + ": " + data);

                    // The two site id resources are joined with a hyphen, e.g. "12345" and "67890"
                    // give "12345-67890".
                    String siteId = SlitteApp.getAppContext().getString(R.string.site_id1) + "-" + SlitteApp.getAppContext().getString(R.string
                                                                                                                                                                    .site_id2);
                    int locationId = SlitteApp.getAppContext().getResources().getInteger(R.integer.locationid);
                    String version = String.valueOf(StaticMethods.getVersionCode(context));
                    // Location id 378 selects a different product prefix. With version code 42,
                    // location 100 and site "12345-67890" the agent becomes prefix + "42 (App;
                    // 100; 12345-67890)".
                    String userAgent = locationId == 378 ? " mychayns/" : " chayns/";
                    userAgent = userAgent + version + " (App; " + locationId + "; " + siteId + ")";

                    if (addDeviceIdToUserAgent)
                    {
                        userAgent = userAgent + " " + DeviceIdentifier.getDeviceIdentifier(context);
                    }

                    URL urlObj = new URL(url);
                    urlConnection = (HttpURLConnection) urlObj.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("User-Agent", userAgent);
                    urlConnection.setRequestProperty("Accept-Encoding", "gzip,deflate");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");

                    // The token is fetched twice. The Authorization header is added only when the
                    // token is non-empty, so anonymous calls carry no header at all.
                    if (!TextUtils.isEmpty(LoginManager.getInstance().getWebToken()))
                    {
                        urlConnection.setRequestProperty("Authorization", "Bearer " + LoginManager.getInstance().getWebToken());
                    }

                    // Connect and read timeouts are 120000 ms each, so a stalled server can hold
                    // the calling thread for up to two minutes per phase.
                    urlConnection.setConnectTimeout(120000);
                    urlConnection.setReadTimeout(120000);

                    // A null or empty body skips the write entirely. The writer and stream are
                    // closed in the finally block, so they are released even if the write throws.
                    if (!TextUtils.isEmpty(data))
                    {
                        OutputStream os = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        try
                        {
                            writer.write(data);
                            writer.flush();
                        } finally
                        {
                            writer.close();
                            os.close();
                        }
                    }

                    urlConnection.connect();
                    // The return value is produced before the finally block runs, so disconnect
                    // only happens after the status has been read.
                    return urlConnection.getResponseCode();
                } catch (Throwable e)
                {
                    e.printStackTrace();
                } finally
                {
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (br != null)
                    {
                        try
                        {
                            br.close();
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    if (urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }
}
