package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * A plain stand-in for the payment SDK's sign-in service (the identity host's connect/token),
 * which can't be had here. It exchanges the app's token (grant_type "d6") for an access token
 * that PayPlatform accepts as "Authorization: Bearer ...". The app's token is the one the
 * school's sign-in issued: StubServer hands in that check with acceptAppTokens; until then only
 * SEEDED_APP_TOKEN is known.
 */
public final class PaySignIn {

    /** An app token that is always accepted; it belongs to SEEDED_USER. */
    public static final String SEEDED_APP_TOKEN = "seeded-app-token";
    public static final String SEEDED_USER = "seeded-user";
    static final long LIFETIME_SECONDS = 3600;

    /** Gives the user an app token belongs to, or null for a token the school's sign-in never issued. */
    private static volatile Function<String, String> appTokenOwner = token -> null;
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    /** Whom an access token was issued to, for which client, until when. */
    static final class Session {
        final String user;
        final String clientId;
        final long expiresAt;

        Session(String user, String clientId, long expiresAt) {
            this.user = user;
            this.clientId = clientId;
            this.expiresAt = expiresAt;
        }
    }

    private PaySignIn() {
    }

    public static void register(HttpServer server) {
        SESSIONS.clear();
        server.createContext("/identity/", PaySignIn::handle);
    }

    /**
     * Accepts the app tokens of the school's sign-in, e.g. {@code t -> IdentityService.isIssued(t) ? t : null}:
     * owner gives the user a token belongs to (the wallet follows that user), or null if it was never issued.
     */
    public static void acceptAppTokens(Function<String, String> owner) {
        appTokenOwner = owner;
    }

    /** The session of an "Authorization" header value, or null when it carries no live access token. */
    static Session session(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return null;
        }
        Session session = SESSIONS.get(authorization.substring("Bearer ".length()).trim());
        return session == null || session.expiresAt < System.currentTimeMillis() ? null : session;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"/identity/connect/token".equals(exchange.getRequestURI().getPath())
                    || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, error("not_found"));
                return;
            }
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String clientId = form.get("client_id");
            if (clientId == null || clientId.isEmpty() || form.get("client_secret") == null) {
                send(exchange, 401, error("invalid_client"));
                return;
            }
            if (!"d6".equals(form.get("grant_type"))) {
                send(exchange, 400, error("unsupported_grant_type"));
                return;
            }
            String appToken = form.get("token");
            String user = SEEDED_APP_TOKEN.equals(appToken) ? SEEDED_USER
                    : appToken == null || appToken.isEmpty() ? null : appTokenOwner.apply(appToken);
            if (user == null) {
                // The SDK reads a 400 from this endpoint as "the app's token was rejected".
                send(exchange, 400, error("invalid_grant"));
                return;
            }
            String accessToken = UUID.randomUUID().toString();
            SESSIONS.put(accessToken, new Session(user, clientId, System.currentTimeMillis() + LIFETIME_SECONDS * 1000));
            JsonObject body = new JsonObject();
            body.addProperty("access_token", accessToken);
            body.addProperty("expires_in", String.valueOf(LIFETIME_SECONDS));
            body.addProperty("token_type", "Bearer");
            send(exchange, 200, body);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        return body;
    }

    static void send(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = PayPlatform.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
