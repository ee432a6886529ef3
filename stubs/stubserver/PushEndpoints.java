/*
 * Stand-in for the servers that the buttons of a push post to: a push's actions name URLs under
 * /push/ (e.g. http://localhost:8089/push/order/accept); POST keeps the body (the push event with
 * the button and the reply) under "push/<rest of the path>" for a later getSaved and answers 200.
 */
package stubserver;

public class PushEndpoints {

    public static void register(final StubServer _server) {
        _server.register("/push/", _exchange -> {
            if (!"POST".equals(_exchange.getRequestMethod())) {
                StubServer.respond(_exchange, 405, "application/json", null);
                return;
            }
            _server.save(_exchange.getRequestURI().getPath().substring(1), StubServer.readBody(_exchange));
            StubServer.respond(_exchange, 200, "application/json", null);
        });
    }
}
