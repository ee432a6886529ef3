/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): starts the requests,
 * which ANRequest hands on to OkHttp.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String _url) {
        return new ANRequest.PostRequestBuilder(_url, "POST");
    }

    /** A DELETE that may carry a body, built like a POST. */
    public static ANRequest.PostRequestBuilder delete(String _url) {
        return new ANRequest.PostRequestBuilder(_url, "DELETE");
    }
}
