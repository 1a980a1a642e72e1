// Replacement for the school app's sign-in services (id.signin-provider.example and the refresh
// endpoint at id.auth-service.example), which can't be had here. A plain stand-in: it "sends"
// one-time codes by keeping them in memory, trades a right code for tokens, and checks those
// tokens on the calls that need them.
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Routes: POST /id.signin-provider.example/api/verify_email {email} and /api/verify_phone_number
 * {phone} (a code to that address); POST .../connect/token (form; grant_type email_token with
 * email, phone_number_token with phone_number, each with verification_token; or refresh_token,
 * also at /id.auth-service.example/connect/token); with "Authorization: Bearer": GET /api/me,
 * POST /api/me/email {email}, /api/me/email/verify {email, verification_token},
 * /api/me/phone_number {phone_number}, /api/me/phone_number/verify. A missing or unknown access
 * token answers 401.
 */
public final class IdentityService {
    static final int EXPIRES_IN = 3600;

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Address ("email:..", "phone:..", or "<userId>/email:.." for a change) to the last code sent there. */
    private static final Map<String, String> CODES = new HashMap<>();
    private static final Map<String, JsonObject> USERS = new HashMap<>();
    private static final Map<String, String[]> ACCESS = new HashMap<>();
    private static final Map<String, String> REFRESH = new HashMap<>();
    private static int nextUser;

    private IdentityService() {
    }

    public static void register(HttpServer server) {
        synchronized (LOCK) {
            CODES.clear();
            USERS.clear();
            ACCESS.clear();
            REFRESH.clear();
            nextUser = 1001;
        }
        server.createContext("/id.signin-provider.example/", StubServer.handler(IdentityService::signIn));
        server.createContext("/id.auth-service.example/connect/token", StubServer.handler(IdentityService::token));
    }

    /** The last one-time code sent to an email address or phone number, or null. */
    public static String lastCode(String emailOrPhone) {
        synchronized (LOCK) {
            for (String key : new String[]{"email:", "phone:"}) {
                if (CODES.containsKey(key + emailOrPhone)) {
                    return CODES.get(key + emailOrPhone);
                }
            }
            for (Map.Entry<String, String> entry : CODES.entrySet()) {
                if (entry.getKey().endsWith(":" + emailOrPhone)) {
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    /** The user a live access token was issued to, or null. */
    public static String userOfAccessToken(String accessToken) {
        synchronized (LOCK) {
            String[] grant = accessToken == null ? null : ACCESS.get(accessToken);
            return grant == null || Long.parseLong(grant[1]) < System.currentTimeMillis() ? null : grant[0];
        }
    }

    private static void signIn(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/id.signin-provider.example".length());
        if (path.equals("/connect/token")) {
            token(exchange);
            return;
        }
        if (path.equals("/api/verify_email") || path.equals("/api/verify_phone_number")) {
            JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
            boolean email = path.equals("/api/verify_email");
            String address = string(request, email ? "email" : "phone");
            JsonObject reply = new JsonObject();
            boolean valid = address != null && (email ? address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : address.matches("\\+?[0-9 ]{7,}"));
            if (valid) {
                sendCode((email ? "email:" : "phone:") + address);
            }
            reply.addProperty("success", valid);
            StubServer.json(exchange, 200, reply);
            return;
        }
        String user = userOfAccessToken(bearer(exchange));
        if (user == null) {
            StubServer.json(exchange, 401, message("The access token is missing or no longer valid."));
            return;
        }
        synchronized (LOCK) {
            JsonObject me = USERS.get(user);
            if (path.equals("/api/me") && exchange.getRequestMethod().equals("GET")) {
                StubServer.json(exchange, 200, me);
                return;
            }
            if (!path.startsWith("/api/me/")) {
                StubServer.json(exchange, 404, message("No such route."));
                return;
            }
            JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
            boolean email = path.startsWith("/api/me/email");
            String field = email ? "email" : "phone_number";
            String address = string(request, field);
            if (address == null || address.isEmpty()) {
                StubServer.json(exchange, 400, message("The " + field + " is missing."));
                return;
            }
            String key = user + "/" + field + ":" + address;
            if (path.endsWith("/verify")) {
                if (!consume(key, string(request, "verification_token"))) {
                    StubServer.json(exchange, 400, message("The code is not valid."));
                    return;
                }
                me.addProperty(field, address);
            } else {
                if (findUser(field, address) != null && !findUser(field, address).equals(user)) {
                    StubServer.json(exchange, 409, message("This " + (email ? "email address" : "phone number") + " belongs to another account."));
                    return;
                }
                sendCode(key);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            StubServer.json(exchange, 200, reply);
        }
    }

    private static void token(HttpExchange exchange) throws Exception {
        Map<String, String> form = StubServer.form(StubServer.body(exchange));
        String grant = form.getOrDefault("grant_type", "");
        synchronized (LOCK) {
            String user;
            // Only the presence of client_id and client_secret is checked, so any values pass. An
            // OAuth 2.0 token endpoint authenticates a confidential client and answers
            // invalid_client when its secret is wrong.
            if (form.get("client_id") == null || form.get("client_secret") == null) {
                StubServer.json(exchange, 401, error("invalid_client"));
                return;
            }
            if (grant.equals("email_token") || grant.equals("phone_number_token")) {
                String field = grant.equals("email_token") ? "email" : "phone_number";
                String address = form.get(field);
                if (address == null || !consume((field.equals("email") ? "email:" : "phone:") + address, form.get("verification_token"))) {
                    StubServer.json(exchange, 400, error("invalid_grant"));
                    return;
                }
                user = findUser(field, address);
                if (user == null) {
                    user = "user-" + nextUser++;
                    JsonObject me = new JsonObject();
                    me.addProperty("id", user);
                    me.add("email", null);
                    me.add("phone_number", null);
                    me.addProperty(field, address);
                    USERS.put(user, me);
                }
            } else if (grant.equals("refresh_token")) {
                user = REFRESH.remove(form.getOrDefault("refresh_token", ""));
                if (user == null) {
                    StubServer.json(exchange, 400, error("invalid_grant"));
                    return;
                }
            } else {
                StubServer.json(exchange, 400, error("unsupported_grant_type"));
                return;
            }
            String access = UUID.randomUUID().toString();
            String refresh = UUID.randomUUID().toString();
            ACCESS.put(access, new String[]{user, String.valueOf(System.currentTimeMillis() + EXPIRES_IN * 1000L)});
            REFRESH.put(refresh, user);
            JsonObject reply = new JsonObject();
            reply.addProperty("access_token", access);
            reply.addProperty("refresh_token", refresh);
            reply.addProperty("expires_in", EXPIRES_IN);
            reply.addProperty("token_type", "Bearer");
            StubServer.json(exchange, 200, reply);
        }
    }

    private static void sendCode(String key) {
        synchronized (LOCK) {
            CODES.put(key, String.format("%06d", RANDOM.nextInt(1_000_000)));
        }
    }

    /** True, and the code used up, when it is the one sent to that address. */
    private static boolean consume(String key, String code) {
        if (code != null && code.trim().equals(CODES.get(key))) {
            CODES.remove(key);
            return true;
        }
        return false;
    }

    private static String findUser(String field, String address) {
        for (JsonObject user : USERS.values()) {
            if (user.has(field) && !user.get(field).isJsonNull() && user.get(field).getAsString().equalsIgnoreCase(address)) {
                return user.get("id").getAsString();
            }
        }
        return null;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString().trim() : null;
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty("message", text);
        return object;
    }

    private static JsonObject error(String code) {
        JsonObject object = new JsonObject();
        object.addProperty("error", code);
        return object;
    }
}
