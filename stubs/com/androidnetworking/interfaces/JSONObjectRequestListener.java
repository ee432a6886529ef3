/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): receives a JSON object
 * answer or the error, on the main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface JSONObjectRequestListener {
    void onResponse(JSONObject _response);

    void onError(ANError _error);
}
