/*
 * Stand-in for the server a page names as the postUrl of its location tracking: takes the
 * positions that LocationTrackingService POSTs to /location/<name> and keeps them, readable by
 * getSaved("location/<name>") as a JSON array in the order they came.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class LocationEndpoints {

    private final StubServer m_server;

    private LocationEndpoints(StubServer _server) {
        m_server = _server;
    }

    public static void register(StubServer _server) {
        LocationEndpoints endpoints = new LocationEndpoints(_server);
        _server.register("/location/", endpoints::handle);
    }

    private synchronized void handle(HttpExchange _exchange) throws IOException {
        if (!"POST".equals(_exchange.getRequestMethod())) {
            StubServer.respond(_exchange, 405, "application/json", "{}");
            return;
        }
        String key = _exchange.getRequestURI().getPath().substring(1);
        JsonArray positions;
        try {
            String saved = m_server.getSaved(key);
            positions = saved != null ? JsonParser.parseString(saved).getAsJsonArray() : new JsonArray();
            positions.add(JsonParser.parseString(StubServer.readBody(_exchange)).getAsJsonObject());
        } catch (RuntimeException e) {
            StubServer.respond(_exchange, 400, "application/json", "{}");
            return;
        }
        m_server.save(key, positions.toString());
        StubServer.respond(_exchange, 200, "application/json", "{}");
    }
}
