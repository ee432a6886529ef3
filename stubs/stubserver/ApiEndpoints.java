/*
 * Stand-in for the site API server (what ChaynsService calls): serves one small site from the data
 * files in data/api (settings.json, which names the site's location id, device.json, tapps.json,
 * suffixes.json, user.json, resources.json, mychaynspush.json: the sites the device gets pushes
 * from) under /api/<version>/<locationId>/..., and keeps what the app saves (the device's push
 * settings, token and myChayns push list, whose sent sites replace or join those it has, the
 * user's push settings) so that a later read returns it. Answers are {"success": ..,
 * "timestamp": .., "data": ..}; the user calls need an "Authorization: Bearer" header; an unknown
 * site or tapp is a 404 with success false.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ApiEndpoints {

    /** The calls that save what they are sent. */
    private static final List<String> SAVES = Arrays.asList("Device/PushSettings", "Device/Token", "Device/MyChaynsPush", "User/PushSettings");

    private final StubServer m_server;

    private ApiEndpoints(StubServer _server) {
        m_server = _server;
    }

    public static void register(StubServer _server) {
        ApiEndpoints endpoints = new ApiEndpoints(_server);
        _server.register("/api/", endpoints::handle);
    }

    private void handle(HttpExchange _exchange) throws IOException {
        // /api/<version>/<locationId>/<call>
        String[] parts = _exchange.getRequestURI().getPath().split("/", 5);
        String call = parts.length == 5 ? parts[4] : "";
        boolean post = "POST".equals(_exchange.getRequestMethod());
        int locationId = file("settings.json").getAsJsonObject().get("locationId").getAsInt();
        if (parts.length < 4 || !parts[3].equals(String.valueOf(locationId))) {
            // another site than the one this server holds
            answer(_exchange, 404, false, null);
            return;
        }
        String auth = _exchange.getRequestHeaders().getFirst("Authorization");
        if (call.startsWith("User") && (auth == null || !auth.startsWith("Bearer "))) {
            answer(_exchange, 401, false, null);
            return;
        }
        if (post) {
            if (!SAVES.contains(call)) {
                answer(_exchange, 404, false, null);
                return;
            }
            String body = StubServer.readBody(_exchange);
            JsonElement parsed = JsonParser.parseString(body);
            if (call.equals("Device/Token")) {
                parsed = parsed.getAsJsonObject().get("deviceToken");
            } else if (call.equals("Device/MyChaynsPush")) {
                parsed = mergeSites(saved("api/" + call, file("mychaynspush.json")).getAsJsonArray(), parsed.getAsJsonArray());
            }
            m_server.save("api/" + call, parsed.toString());
            answer(_exchange, 200, true, null);
            return;
        }
        JsonElement data;
        switch (call) {
            case "Settings":
                data = file("settings.json");
                break;
            case "Device/Settings":
                JsonObject device = file("device.json").getAsJsonObject();
                device.add("pushSettings", saved("api/Device/PushSettings", new JsonArray()));
                device.add("deviceToken", saved("api/Device/Token", null));
                data = device;
                break;
            case "Tapps":
                data = file("tapps.json");
                break;
            case "Tapps/Suffixes":
                data = file("suffixes.json");
                break;
            case "User":
                data = file("user.json");
                break;
            case "User/PushSettings":
                data = saved("api/" + call, new JsonArray());
                break;
            case "Device/MyChaynsPush":
                data = saved("api/" + call, file("mychaynspush.json"));
                break;
            case "Resources":
                data = file("resources.json");
                break;
            case "User/ChaynsCaption":
            case "ChaynsID":
            case "Ads":
            case "Beacons":
                data = new JsonArray();
                break;
            default:
                data = call.startsWith("ChaynsID/") ? new JsonObject() : byId(call);
        }
        if (data == null) {
            answer(_exchange, 404, false, null);
        } else {
            answer(_exchange, 200, true, data);
        }
    }

    /** The device's sites with those sent: a sent site replaces the one of its site id, or is added. */
    private static JsonArray mergeSites(JsonArray _sites, JsonArray _sent) {
        for (JsonElement sent : _sent) {
            JsonElement siteId = sent.getAsJsonObject().getAsJsonObject("location").get("siteId");
            for (int i = 0; i < _sites.size(); i++) {
                if (_sites.get(i).getAsJsonObject().getAsJsonObject("location").get("siteId").equals(siteId)) {
                    _sites.remove(i);
                    break;
                }
            }
            _sites.add(sent);
        }
        return _sites;
    }

    /** Tapps/<id> (the tapp, also a child, as a list of one), Tapps/<id>/Suffix, or null. */
    private JsonElement byId(String _call) throws IOException {
        String[] parts = _call.split("/");
        if (parts.length < 2 || !parts[0].equals("Tapps") || !parts[1].matches("-?\\d+")) {
            return null;
        }
        int id = Integer.parseInt(parts[1]);
        JsonArray retval = new JsonArray();
        if (parts.length == 3 && parts[2].equals("Suffix")) {
            for (JsonElement suffix : file("suffixes.json").getAsJsonArray()) {
                if (suffix.getAsJsonObject().get("tappId").getAsInt() == id) {
                    retval.add(suffix);
                }
            }
            return retval;
        }
        JsonObject tapp = findTapp(file("tapps.json").getAsJsonArray(), id);
        if (parts.length != 2 || tapp == null) {
            return null;
        }
        retval.add(tapp);
        return retval;
    }

    private static JsonObject findTapp(JsonArray _tapps, int _id) {
        for (JsonElement element : _tapps) {
            JsonObject tapp = element.getAsJsonObject();
            if (tapp.get("id").getAsInt() == _id) {
                return tapp;
            }
            JsonObject child = tapp.has("children") ? findTapp(tapp.getAsJsonArray("children"), _id) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private JsonElement file(String _name) throws IOException {
        return JsonParser.parseString(m_server.readData("api/" + _name));
    }

    private JsonElement saved(String _key, JsonElement _default) {
        String value = m_server.getSaved(_key);
        return value != null ? JsonParser.parseString(value) : _default;
    }

    private static void answer(HttpExchange _exchange, int _status, boolean _success, JsonElement _data) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("success", _success);
        response.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        if (_data != null) {
            response.add("data", _data);
        }
        StubServer.respond(_exchange, _status, "application/json", response.toString());
    }
}
