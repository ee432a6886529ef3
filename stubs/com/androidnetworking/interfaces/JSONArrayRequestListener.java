/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): receives a JSON array
 * answer or the error, on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONArray;

public interface JSONArrayRequestListener {
    void onResponse(JSONArray _response);

    void onError(ANError _error);
}
