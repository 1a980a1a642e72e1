package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the coupon service the app calls through WiGroupClient (its host mapped
 * through ServerUrl to /api.wigroup.example/), which can't be had here. It serves seeded
 * retailers and their coupon campaigns and, on redeem, issues a wiCode for the user's reference
 * and the coupons sent, which it keeps. Response code "-1" means ok.
 */
public final class CouponService {

    static final String BASE = "/api.wigroup.example/";

    /** Seed: retailer id, name; then its campaigns: id, name, terms, value in cents. */
    private static final Object[][] SEED = {
            {1, "Corner Books", new Object[][]{
                    {101, "R20 off school stationery", "One per customer. Not valid with other offers.", 2000},
                    {102, "R50 off textbooks over R500", "Valid on new textbooks only.", 5000}}},
            {2, "Fresh Market", new Object[][]{
                    {201, "R15 off lunchbox snacks", "Valid on selected snacks.", 1500}}},
            {3, "Sports Hub", new Object[][]{
                    {301, "R100 off school sports shoes", "Valid on shoes over R800.", 10000},
                    {302, "R25 off team socks", "While stocks last.", 2500}}},
    };
    static final String ISSUE_TO_DATE = "2030-12-31";

    /** A redemption: the user's reference and the coupon ids it covers. */
    public static final class Redemption {
        public final String userRef;
        public final List<String> couponIds;

        Redemption(String userRef, List<String> couponIds) {
            this.userRef = userRef;
            this.couponIds = couponIds;
        }
    }

    private static final Map<String, Redemption> REDEMPTIONS = new LinkedHashMap<>();
    private static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();
    private static long nextCode;

    private CouponService() {
    }

    public static void register(HttpServer server) {
        synchronized (CouponService.class) {
            REDEMPTIONS.clear();
            nextCode = 100000001L;
        }
        server.createContext(BASE, CouponService::handle);
    }

    /** The redemption a wiCode was issued for, or null. */
    public static synchronized Redemption redemption(String wiCode) {
        return REDEMPTIONS.get(wiCode);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String[] path = exchange.getRequestURI().getRawPath().substring(BASE.length()).split("/");
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.length == 2 && path[0].equals("images")) {
                byte[] image = image(path[1]);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(image);
                }
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Only the "Basic " prefix is checked here, so any credentials after it pass. A server
            // using HTTP Basic authentication decodes the user name and password and answers 401
            // when they are wrong.
            if (authorization == null || !authorization.startsWith("Basic ")) {
                PaySignIn.send(exchange, 401, code("401"));
                return;
            }
            String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + BASE + "images/";
            if (method.equals("GET") && path.length == 1 && path[0].equals("retailers")) {
                JsonObject answer = code("-1");
                JsonArray retailers = new JsonArray();
                for (Object[] seed : SEED) {
                    JsonObject retailer = new JsonObject();
                    retailer.addProperty("id", (Integer) seed[0]);
                    retailer.addProperty("name", (String) seed[1]);
                    retailer.addProperty("logoUrl", images + "r" + seed[0] + ".png");
                    retailers.add(retailer);
                }
                answer.add("retailers", retailers);
                PaySignIn.send(exchange, 200, answer);
            } else if (method.equals("GET") && path.length == 3 && path[0].equals("retailers") && path[2].equals("coupons")) {
                List<JsonObject> campaigns = campaigns(path[1], images);
                if (campaigns == null) {
                    PaySignIn.send(exchange, 404, code("1"));
                    return;
                }
                JsonObject answer = code("-1");
                JsonArray list = new JsonArray();
                campaigns.forEach(list::add);
                answer.add("couponCampaigns", list);
                PaySignIn.send(exchange, 200, answer);
            } else if (method.equals("POST") && path.length == 3 && path[0].equals("users") && path[2].equals("redeem")) {
                redeem(exchange, URLDecoder.decode(path[1], StandardCharsets.UTF_8));
            } else {
                PaySignIn.send(exchange, 404, code("1"));
            }
        }
    }

    /** Redeems the coupon ids sent ("-1" alone stands for every campaign on offer) under a new wiCode. */
    private static void redeem(HttpExchange exchange, String userRef) throws IOException {
        List<String> ids = new ArrayList<>();
        try {
            JsonObject request = JsonParser.parseString(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if ("COUPON".equals(request.get("type").getAsString())) {
                for (JsonElement id : request.getAsJsonArray("ids")) {
                    ids.add(id.getAsString());
                }
            }
        } catch (RuntimeException e) {
            ids.clear();
        }
        List<String> offered = new ArrayList<>();
        for (Object[] seed : SEED) {
            for (Object[] campaign : (Object[][]) seed[2]) {
                offered.add(String.valueOf(campaign[0]));
            }
        }
        if (ids.equals(Collections.singletonList("-1"))) {
            ids = offered;
        }
        if (ids.isEmpty() || userRef.isEmpty() || !offered.containsAll(ids)) {
            PaySignIn.send(exchange, 400, code("1"));
            return;
        }
        String wiCode;
        synchronized (CouponService.class) {
            wiCode = String.valueOf(nextCode++);
            REDEMPTIONS.put(wiCode, new Redemption(userRef, Collections.unmodifiableList(ids)));
        }
        JsonObject answer = code("-1");
        JsonObject token = new JsonObject();
        token.addProperty("wiCode", wiCode);
        answer.add("token", token);
        PaySignIn.send(exchange, 200, answer);
    }

    private static List<JsonObject> campaigns(String retailerId, String images) {
        for (Object[] seed : SEED) {
            if (String.valueOf(seed[0]).equals(retailerId)) {
                List<JsonObject> campaigns = new ArrayList<>();
                for (Object[] row : (Object[][]) seed[2]) {
                    JsonObject campaign = new JsonObject();
                    campaign.addProperty("id", (Integer) row[0]);
                    campaign.addProperty("name", (String) row[1]);
                    campaign.addProperty("imageUrl", images + "c" + row[0] + ".png");
                    campaign.addProperty("issueToDate", ISSUE_TO_DATE);
                    campaign.addProperty("termsAndConditions", (String) row[2]);
                    campaign.addProperty("maxRedemptionRuleAmount", (Integer) row[3]);
                    campaigns.add(campaign);
                }
                return campaigns;
            }
        }
        return null;
    }

    private static JsonObject code(String responseCode) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", responseCode);
        return answer;
    }

    /** A small solid-colour PNG, its colour taken from the name. */
    private static synchronized byte[] image(String name) throws IOException {
        byte[] image = IMAGES.get(name);
        if (image == null) {
            BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color colour = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 96; x++) {
                for (int y = 0; y < 96; y++) {
                    picture.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", out);
            image = out.toByteArray();
            IMAGES.put(name, image);
        }
        return image;
    }
}
