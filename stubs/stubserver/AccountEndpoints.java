/*
 * Stand-in for the account service (AccountManager, through the system property account.url): GET
 * accounts with "Authorization: Bearer <web token>" answers the accounts of data/accounts.json (a
 * person id and the RFID of the person's card each); without a token it refuses with 401.
 */
package stubserver;

public class AccountEndpoints {

    public static void register(final StubServer _server) {
        _server.register("/account/v1/accounts", _exchange -> {
            String auth = _exchange.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                StubServer.respond(_exchange, 401, "application/json", null);
                return;
            }
            StubServer.respond(_exchange, 200, "application/json", _server.readData("accounts.json"));
        });
    }
}
