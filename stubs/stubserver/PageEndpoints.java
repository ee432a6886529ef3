/*
 * Stand-in for the web servers of the site's tapp pages and of the app's usage log: serves the plain
 * tapp pages and their style sheet from data/tapps (GET /tapps/<name>, a missing one is a 404), and
 * takes the usage log that LoggingManager sends (POST /log/), keeping the last one under "log".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class PageEndpoints {

    public static void register(final StubServer _server) {
        _server.register("/tapps/", _exchange -> page(_server, _exchange));
        _server.register("/log/", _exchange -> {
            if (!"POST".equals(_exchange.getRequestMethod())) {
                StubServer.respond(_exchange, 405, "text/plain", null);
                return;
            }
            _server.save("log", StubServer.readBody(_exchange));
            StubServer.respond(_exchange, 200, "application/json", "{\"success\":true}");
        });
    }

    private static void page(StubServer _server, HttpExchange _exchange) throws IOException {
        String name = _exchange.getRequestURI().getPath().substring("/tapps/".length());
        String text = name.matches("[A-Za-z0-9_-]+\\.(html|css)") ? _server.readData("tapps/" + name) : null;
        if (text == null) {
            StubServer.respond(_exchange, 404, "text/html", "<html><body>not found</body></html>");
        } else {
            StubServer.respond(_exchange, 200, name.endsWith(".css") ? "text/css" : "text/html", text);
        }
    }
}
