package com.Renrivo.android.chayns.api.network;

import android.content.Context;

import com.Renrivo.android.chayns.api.R;

/**
 * The base URL of the site API for one location: the server address, the API version and the
 * location id, e.g. https://host/api/v5/1234. The debug flag chooses the debug server.
 */
public class ServerURL {

    public static String getAPIURL(Context _context, String _apiVersion, int _locationID, boolean _debug) {
        String server = _context.getString(_debug ? R.string.chayns_api_URL_DEBUG : R.string.chayns_api_URL);
        return server + _apiVersion + "/" + _locationID;
    }
}
