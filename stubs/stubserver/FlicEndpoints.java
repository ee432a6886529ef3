/*
 * Stand-in for the Flic backend's button API (what ChanysFlicManager calls under
 * /repeatedActions/v1/): registers a button's click type with an action (POST Button/), deletes it
 * (DELETE Button/<identifier>) and executes the action of a click (POST execute/). It keeps the
 * registrations and the executions, readable by getSaved("flic/buttons") and
 * getSaved("flic/executed") as JSON arrays. An unknown button or click type is a 404.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Iterator;

public class FlicEndpoints {

    private static final String PREFIX = "/repeatedActions/v1/";

    private final StubServer m_server;
    private final JsonArray m_buttons = new JsonArray();
    private final JsonArray m_executed = new JsonArray();

    private FlicEndpoints(StubServer _server) {
        m_server = _server;
    }

    public static void register(StubServer _server) {
        FlicEndpoints endpoints = new FlicEndpoints(_server);
        _server.register(PREFIX, endpoints::handle);
    }

    private synchronized void handle(HttpExchange _exchange) throws IOException {
        String call = _exchange.getRequestURI().getPath().substring(PREFIX.length());
        String method = _exchange.getRequestMethod();
        JsonObject body;
        try {
            body = JsonParser.parseString(StubServer.readBody(_exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        String identifier = string(body, "identifier");
        Integer clickType = body.has("clickType") && !body.get("clickType").isJsonNull() ? body.get("clickType").getAsInt() : null;

        if ("POST".equals(method) && call.equals("Button/")) {
            if (identifier == null || !body.has("actionId") || body.get("actionId").isJsonNull()) {
                error(_exchange, 400, "identifier and actionId are required");
                return;
            }
            remove(identifier, clickType);
            m_buttons.add(body);
            save();
            answer(_exchange, 200, registrations(identifier, null));
        } else if ("DELETE".equals(method) && call.startsWith("Button/")) {
            String id = call.substring("Button/".length());
            if (remove(id, clickType) == 0) {
                error(_exchange, 404, "no such button");
                return;
            }
            save();
            JsonObject result = new JsonObject();
            result.addProperty("identifier", id);
            answer(_exchange, 200, result);
        } else if ("POST".equals(method) && call.equals("execute/")) {
            JsonArray actions = registrations(identifier, clickType);
            if (identifier == null || actions.size() == 0) {
                error(_exchange, 404, "no action for this button and click type");
                return;
            }
            m_executed.add(body);
            save();
            answer(_exchange, 200, actions);
        } else {
            error(_exchange, 404, "unknown call");
        }
    }

    /** The registrations of a button, of one click type or (null) of all. */
    private JsonArray registrations(String _identifier, Integer _clickType) {
        JsonArray retval = new JsonArray();
        for (JsonElement element : m_buttons) {
            if (matches(element.getAsJsonObject(), _identifier, _clickType)) {
                retval.add(element);
            }
        }
        return retval;
    }

    private int remove(String _identifier, Integer _clickType) {
        int removed = 0;
        for (Iterator<JsonElement> it = m_buttons.iterator(); it.hasNext(); ) {
            if (matches(it.next().getAsJsonObject(), _identifier, _clickType)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private static boolean matches(JsonObject _button, String _identifier, Integer _clickType) {
        return _identifier != null && _identifier.equalsIgnoreCase(string(_button, "identifier"))
                && (_clickType == null || (_button.has("clickType") && !_button.get("clickType").isJsonNull() && _button.get("clickType").getAsInt() == _clickType));
    }

    private static String string(JsonObject _object, String _name) {
        return _object.has(_name) && !_object.get(_name).isJsonNull() ? _object.get(_name).getAsString() : null;
    }

    private void save() {
        m_server.save("flic/buttons", m_buttons.toString());
        m_server.save("flic/executed", m_executed.toString());
    }

    private static void answer(HttpExchange _exchange, int _status, JsonElement _body) throws IOException {
        StubServer.respond(_exchange, _status, "application/json", _body.toString());
    }

    private static void error(HttpExchange _exchange, int _status, String _message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", _message);
        answer(_exchange, _status, error);
    }
}
