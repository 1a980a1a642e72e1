// Replacement for the servers the school app and its payment SDK call (the school backend, the
// sign-in services, the payment platform and the coupon service), none of which can be had here.
// One HTTP server on this machine answers for all of them: the app reaches it through
// R.string.server_base_url, with the original host as the first path segment.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Starts the server: {@code StubServer.start(8089)} (seed stubs/server/seed.json, looked up from
 * the project root or its app/ module) or {@code start(port, seedPath)}; {@code stop()} ends it.
 * Run alone: {@code java stubs.server.StubServer [port] [seed.json]}.
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 8089;

    private final HttpServer server;
    private final ExecutorService executor;

    private StubServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    public static StubServer start(int port) {
        return start(port, null);
    }

    public static StubServer start(int port, Path seedPath) {
        System.setProperty("java.awt.headless", "true");
        JsonObject seed = loadSeed(seedPath);
        try {
            // The server binds only to the loopback address, so only clients on this same machine
            // can reach it, unlike the public services it answers for, which are reached over the
            // network.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            server.setExecutor(executor);
            SchoolBackend.register(server, seed);
            IdentityService.register(server);
            PayPlatform.register(server);
            PaySignIn.register(server);
            CouponService.register(server);
            PaySignIn.acceptAppTokens(IdentityService::userOfAccessToken);
            server.start();
            return new StubServer(server, executor);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the stub server on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer stubServer = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("stub server on http://localhost:" + stubServer.port());
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            stubServer.stop();
        }
    }

    static JsonObject loadSeed(Path seedPath) {
        Path path = seedPath;
        if (path == null) {
            for (String candidate : new String[]{"stubs/server/seed.json", "../stubs/server/seed.json"}) {
                if (Files.isRegularFile(Paths.get(candidate))) {
                    path = Paths.get(candidate);
                    break;
                }
            }
        }
        if (path == null) {
            throw new IllegalStateException("stubs/server/seed.json not found from " + Paths.get("").toAbsolutePath());
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- helpers shared by the services ----

    interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Runs a route; an uncaught failure answers 500 with its message. */
    static HttpHandler handler(Route route) {
        return exchange -> {
            try {
                route.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) {
                    // the answer was already under way
                }
            } finally {
                exchange.close();
            }
        };
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static JsonElement jsonBody(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(body(exchange));
    }

    static Map<String, String> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The base the app used to reach this server, e.g. http://localhost:8089. */
    static String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort());
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void json(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void text(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        send(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG of one colour, the colour following from the key. */
    static byte[] png(String key, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        float hue = (key.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.8f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
