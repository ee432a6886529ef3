/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): a built request that is
 * sent through OkHttp; the parsed answer or the error reaches the listener on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Daemon threads, so that pending calls keep no process alive. */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .dispatcher(new Dispatcher(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "AndroidNetworking");
                thread.setDaemon(true);
                return thread;
            })))
            .build();

    private final Request m_request;

    private ANRequest(Request _request) {
        m_request = _request;
    }

    public static class PostRequestBuilder {
        private final String m_method;
        private final Request.Builder m_builder;
        private String m_body = "";

        public PostRequestBuilder(String _url, String _method) {
            m_method = _method;
            m_builder = new Request.Builder().url(_url);
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject _body) {
            m_body = _body.toString();
            return this;
        }

        /** OkHttp sends requests in the order given, so the priority has no effect. */
        public PostRequestBuilder setPriority(Priority _priority) {
            return this;
        }

        public PostRequestBuilder addHeaders(String _name, String _value) {
            m_builder.addHeader(_name, _value);
            return this;
        }

        public PostRequestBuilder setUserAgent(String _userAgent) {
            m_builder.header("User-Agent", _userAgent);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(m_builder.method(m_method, RequestBody.create(JSON, m_body)).build());
        }
    }

    public void getAsJSONObject(final JSONObjectRequestListener _listener) {
        send((body) -> new JSONObject(body), _listener::onResponse, _listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener _listener) {
        send((body) -> new JSONArray(body), _listener::onResponse, _listener::onError);
    }

    private interface Parser<T> {
        T parse(String _body) throws JSONException;
    }

    private interface Receiver<T> {
        void receive(T _value);
    }

    /** HTTP errors carry their status and body; no answer or an unparsable one gives code 0. */
    private <T> void send(final Parser<T> _parser, final Receiver<T> _onResponse, final Receiver<ANError> _onError) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(m_request).enqueue(new Callback() {
            @Override
            public void onFailure(Call _call, IOException _e) {
                main.post(() -> _onError.receive(new ANError(0, null, "connectionError")));
            }

            @Override
            public void onResponse(Call _call, Response _response) {
                final int code = _response.code();
                final String body;
                try (Response response = _response) {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(_call, e);
                    return;
                }
                if (code < 200 || code >= 300) {
                    main.post(() -> _onError.receive(new ANError(code, body, "responseFromServerError")));
                    return;
                }
                try {
                    final T value = _parser.parse(body);
                    main.post(() -> _onResponse.receive(value));
                } catch (JSONException e) {
                    main.post(() -> _onError.receive(new ANError(0, body, ANConstants.PARSE_ERROR)));
                }
            }
        });
    }
}
