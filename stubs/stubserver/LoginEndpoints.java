/*
 * Stand-in for the sign-in service's token endpoints (TobitLoginNetV2, TobitLoginNet), which are out
 * of reach here; a plain one with no accounts. It issues web tokens, JWT-like "header.payload.signature"
 * in base64url with a dummy signature, whose payload holds the person (the claims WebTokenData reads)
 * and "exp" (seconds):
 *  POST token with "Bearer <web token>": a new token for the same person (tokenType 1 in the body: a
 *       short-lived web token, else a long token);
 *  POST token with "Bearer <provider token>" and "X-Authorization-Provider": a long token for a person
 *       made up from the provider's token;
 *  POST token with "Basic alias:password": a long token for a person made up from the alias (the
 *       password is not checked: there are no accounts);
 *  GET token/renew with "Bearer <long token>": a new long token.
 * A web token that is not one of these tokens or has expired, provider "None" and an empty or "null"
 * credential are refused with 401.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class LoginEndpoints implements HttpHandler {

    public static final long SHORT_SECONDS = 3600;
    public static final long LONG_SECONDS = 30L * 24 * 3600;
    private static final String[] PERSON = {"PersonID", "TobitUserID", "FacebookUserID", "FirstName", "LastName", "IsUpperCase"};
    private static final AtomicLong SERIAL = new AtomicLong();

    public static void register(StubServer _server) {
        _server.register("/login/v2/token", new LoginEndpoints());
    }

    @Override
    public void handle(HttpExchange _exchange) throws IOException {
        String auth = _exchange.getRequestHeaders().getFirst("Authorization");
        String provider = _exchange.getRequestHeaders().getFirst("X-Authorization-Provider");
        String body = StubServer.readBody(_exchange);
        boolean renew = _exchange.getRequestURI().getPath().endsWith("/renew");
        JsonObject person = null;
        if (auth != null && auth.startsWith("Bearer ")) {
            String token = auth.substring(7);
            if (provider == null || renew) {
                person = personOf(token);
            } else if (!provider.equals("None") && given(token)) {
                person = madeUp(provider + ":" + token, provider);
            }
        } else if (auth != null && auth.startsWith("Basic ") && !renew) {
            String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            if (credentials.length == 2 && given(credentials[0]) && given(credentials[1])) {
                person = madeUp("Tobit:" + credentials[0], credentials[0]);
            }
        }
        if (person == null) {
            StubServer.respond(_exchange, 401, "application/json", null);
            return;
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        boolean shortToken = !renew && request.has("tokenType") && request.get("tokenType").getAsInt() == 1;
        long seconds = shortToken ? SHORT_SECONDS : LONG_SECONDS;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", webToken(person, seconds));
        answer.addProperty("expires", format.format(new Date(System.currentTimeMillis() + seconds * 1000)));
        _exchange.getResponseHeaders().set("Cache-Control", "max-age=" + seconds);
        StubServer.respond(_exchange, 200, "application/json", answer.toString());
    }

    private static boolean given(String _value) {
        return !_value.isEmpty() && !_value.equals("null");
    }

    /** A web token for _person (its claims are copied) that expires in _seconds. */
    public static String webToken(JsonObject _person, long _seconds) {
        JsonObject payload = new JsonObject();
        for (String claim : PERSON) {
            if (_person.has(claim)) {
                payload.add(claim, _person.get(claim));
            }
        }
        long now = System.currentTimeMillis() / 1000;
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + _seconds);
        payload.addProperty("jti", SERIAL.incrementAndGet());
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString("stub".getBytes(StandardCharsets.UTF_8));
    }

    /** The payload of a web token that has not expired, or null. */
    private static JsonObject personOf(String _token) {
        String[] parts = _token.split("\\.");
        try {
            JsonObject payload = parts.length != 3 ? null
                    : JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload != null && (!payload.has("exp") || payload.get("exp").getAsLong() > System.currentTimeMillis() / 1000)) {
                return payload;
            }
        } catch (RuntimeException e) {
            // not a web token
        }
        return null;
    }

    private static JsonObject madeUp(String _key, String _firstName) {
        int hash = _key.hashCode() & 0x7fffffff;
        JsonObject person = new JsonObject();
        person.addProperty("PersonID", String.format(Locale.ROOT, "STB-%03d-%05d", hash % 1000, hash / 1000 % 100000));
        person.addProperty("TobitUserID", hash % 100000000);
        person.addProperty("FirstName", _firstName);
        return person;
    }
}
