// Replacement for the school backend (afeed/ifeed/fp.schoolfeeds.example and the sponsored-article
// host media-api.newsmedia.example), which can't be had here. A small working stand-in: it keeps
// in memory what the app sends (users, feed logins, photos, ad hits, plan subscriptions, codes)
// and answers from that and from the seed file stubs/server/seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes (each under the base the app uses, e.g. http://localhost:8089):
 * <pre>
 * POST /afeed.schoolfeeds.example/settings.php        {serial, token, appId} -> settings, or an empty body when serial is current
 * GET  /afeed.schoolfeeds.example/clients.php         ?id&country&ctype&active -> {feeds:[...]}
 * POST /afeed.schoolfeeds.example/user_update.php     -> {status{code,message}, userID}
 * POST /afeed.schoolfeeds.example/user_delete.php     [{uuid,feedID,feedToken}] -> {status}
 * POST /afeed.schoolfeeds.example/content.php         {feedID,uuid,feedToken,serial,...} -> [{feed,transaction,serial,values}]
 * POST /afeed.schoolfeeds.example/auth.php            form username,password,clientid,uuid -> "authenticate=1" | "authenticate=0"
 * GET  /afeed.schoolfeeds.example/password.php        ?feedID -> page; app.php -> page; logos/300x300.png
 * POST /afeed.schoolfeeds.example/subscription_plans.php, user_subscription.php, user_subscription_payment.php,
 *      user_subscription_transfer.php, user_subscription_validate_code.php
 * POST /ifeed.schoolfeeds.example/upload.php          {feedID,userID,uuid,feedToken,image_file{data,ext,title}} -> {status}
 * GET  /fp.schoolfeeds.example/banners/list.php       ?clientId&userId&channel&sw -> JSONP; log.php (hit); dl/NAME (image)
 * GET  /media-api.newsmedia.example/api/app/v1/articles ?subscribed_ids&app_type -> [...]
 * GET  /img.schoolfeeds.example/NAME, /files.schoolfeeds.example/docs/NAME.pdf, /files.schoolfeeds.example/uploads/ID.jpg,
 *      /web.schoolfeeds.example/PAGE (the custom tab's page takes a file upload)
 * GET  /adyo/creative?network&zone (PNG), /adyo/impression, /adyo/click (hit)
 * </pre>
 * In the seed, "{base}" stands for that base and "@today[+-N]" for a date relative to today.
 */
public final class SchoolBackend {
    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern TODAY = Pattern.compile("^@today([+-]\\d+)?(.*)$");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static JsonObject seed = new JsonObject();
    private static final Map<Long, JsonObject> SCHOOLS = new LinkedHashMap<>();
    /** Per school, its live transactions in serial order. */
    private static final Map<Long, List<JsonObject>> TRANSACTIONS = new HashMap<>();
    private static final Map<Long, Long> SERIALS = new HashMap<>();
    /** "feedID:uuid" to the last user_update body and to the userID given. */
    private static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
    private static final Map<String, Long> USER_IDS = new HashMap<>();
    private static final Set<String> FEED_LOGINS = new HashSet<>();
    private static final List<JsonObject> PHOTOS = new ArrayList<>();
    private static final Map<Long, byte[]> PHOTO_FILES = new HashMap<>();
    private static final List<String> BANNER_HITS = new ArrayList<>();
    private static final List<String> AD_HITS = new ArrayList<>();
    private static final List<JsonObject> SUBSCRIPTIONS = new ArrayList<>();
    /** Code to {subscription, email, installationId} of a pending transfer. */
    private static final Map<String, JsonObject> TRANSFER_CODES = new HashMap<>();
    private static final Map<String, String> EMAILED_CODES = new HashMap<>();
    private static JsonObject lastUserUpdate;
    private static JsonArray lastUserDelete;
    private static long nextUserId;
    private static long nextItemId;
    private static long nextSubscriptionId;

    private SchoolBackend() {
    }

    public static void register(HttpServer server, JsonObject seedJson) {
        synchronized (LOCK) {
            load(seedJson);
        }
        server.createContext("/afeed.schoolfeeds.example/", StubServer.handler(SchoolBackend::afeed));
        server.createContext("/ifeed.schoolfeeds.example/upload.php", StubServer.handler(SchoolBackend::upload));
        server.createContext("/fp.schoolfeeds.example/banners/", StubServer.handler(SchoolBackend::banners));
        server.createContext("/media-api.newsmedia.example/api/app/v1/articles", StubServer.handler(SchoolBackend::articles));
        server.createContext("/img.schoolfeeds.example/", StubServer.handler(exchange ->
                StubServer.send(exchange, 200, "image/png", StubServer.png(exchange.getRequestURI().getPath(), 240, 160))));
        server.createContext("/files.schoolfeeds.example/", StubServer.handler(SchoolBackend::files));
        server.createContext("/web.schoolfeeds.example/", StubServer.handler(SchoolBackend::web));
        server.createContext("/adyo/", StubServer.handler(SchoolBackend::adyo));
    }

    // ---- what the tests read back ----

    /** The body of the last user_update call, or null. */
    public static JsonObject lastUserUpdate() {
        synchronized (LOCK) {
            return lastUserUpdate == null ? null : lastUserUpdate.deepCopy();
        }
    }

    /** The body of the last user_delete call, or null. */
    public static JsonArray lastUserDelete() {
        synchronized (LOCK) {
            return lastUserDelete == null ? null : lastUserDelete.deepCopy();
        }
    }

    /** The photos uploaded: {identifier, feedID, userID, uuid, title, bytes}. */
    public static List<JsonObject> uploadedPhotos() {
        synchronized (LOCK) {
            List<JsonObject> copy = new ArrayList<>();
            PHOTOS.forEach(photo -> copy.add(photo.deepCopy()));
            return copy;
        }
    }

    /** The last subscription code "emailed" to an address, or null. */
    public static String emailedCode(String email) {
        synchronized (LOCK) {
            return EMAILED_CODES.get(email);
        }
    }

    /** The plan subscriptions made: {id, email, installationId, appId, planId, paymentId, paymentStatus, paidUntil, userIds, lang}. */
    public static List<JsonObject> userSubscriptions() {
        synchronized (LOCK) {
            List<JsonObject> copy = new ArrayList<>();
            SUBSCRIPTIONS.forEach(subscription -> copy.add(subscription.deepCopy()));
            return copy;
        }
    }

    /** The query strings of the banner log calls (type=i impressions, type=c clicks). */
    public static List<String> bannerHits() {
        synchronized (LOCK) {
            return new ArrayList<>(BANNER_HITS);
        }
    }

    /** The /adyo/impression and /adyo/click calls, as "impression?network=..&zone=..". */
    public static List<String> adHits() {
        synchronized (LOCK) {
            return new ArrayList<>(AD_HITS);
        }
    }

    /** Deletes a school's item as its staff would: the next sync carries a delete transaction. */
    public static boolean deleteItem(long feedId, String feed, long identifier) {
        synchronized (LOCK) {
            JsonObject deleted = null;
            for (JsonObject transaction : TRANSACTIONS.getOrDefault(feedId, new ArrayList<>())) {
                JsonObject values = transaction.getAsJsonObject("values");
                if (transaction.get("feed").getAsString().equals(feed) && transaction.get("transaction").getAsString().equals("update")
                        && values.has("identifier") && values.get("identifier").getAsLong() == identifier) {
                    deleted = new JsonObject();
                    deleted.addProperty("identifier", identifier);
                    if (values.has("seriesEvent")) {
                        deleted.add("seriesEvent", values.get("seriesEvent"));
                    }
                }
            }
            if (deleted != null) {
                add(feedId, feed, "delete", deleted);
            }
            return deleted != null;
        }
    }

    // ---- seed ----

    private static void load(JsonObject seedJson) {
        seed = (JsonObject) dates(seedJson.deepCopy());
        for (Map<?, ?> map : Arrays.asList(SCHOOLS, TRANSACTIONS, SERIALS, USERS, USER_IDS, PHOTO_FILES, TRANSFER_CODES, EMAILED_CODES)) {
            map.clear();
        }
        FEED_LOGINS.clear();
        PHOTOS.clear();
        BANNER_HITS.clear();
        AD_HITS.clear();
        SUBSCRIPTIONS.clear();
        lastUserUpdate = null;
        lastUserDelete = null;
        nextUserId = 9001;
        nextItemId = 900001;
        nextSubscriptionId = 7001;
        for (JsonElement element : seed.getAsJsonArray("schools")) {
            JsonObject school = element.getAsJsonObject();
            long id = school.get("identifier").getAsLong();
            SCHOOLS.put(id, school);
            TRANSACTIONS.put(id, new ArrayList<>());
            SERIALS.put(id, 0L);
            for (JsonElement item : school.getAsJsonArray("content")) {
                JsonObject transaction = item.getAsJsonObject();
                add(id, transaction.get("feed").getAsString(),
                        transaction.has("transaction") ? transaction.get("transaction").getAsString() : "update",
                        transaction.getAsJsonObject("values"));
            }
        }
    }

    /**
     * Appends a transaction with the school's next serial. An update replaces the earlier ones of
     * the same item (the occurrences of a calendar series stay side by side); a delete replaces
     * them all.
     */
    private static void add(long feedId, String feed, String transaction, JsonObject values) {
        String key = feed + ":" + (values.has("identifier") ? values.get("identifier").getAsString() : "");
        boolean series = values.has("seriesEvent") && values.get("seriesEvent").getAsString().equals("true");
        List<JsonObject> list = TRANSACTIONS.get(feedId);
        if (transaction.equals("delete") || !series) {
            list.removeIf(existing -> key.equals(existing.get("feed").getAsString() + ":"
                    + (existing.getAsJsonObject("values").has("identifier") ? existing.getAsJsonObject("values").get("identifier").getAsString() : "")));
        }
        long serial = SERIALS.merge(feedId, 1L, Long::sum);
        JsonObject entry = new JsonObject();
        entry.addProperty("feed", feed);
        entry.addProperty("transaction", transaction);
        entry.addProperty("serial", serial);
        entry.add("values", values);
        list.add(entry);
    }

    /** Turns "@today", "@today+3", "@today-1 08:00:00" into dates. */
    private static JsonElement dates(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(dates(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, dates(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            Matcher matcher = TODAY.matcher(element.getAsString());
            if (matcher.matches()) {
                LocalDate date = LocalDate.now().plusDays(matcher.group(1) == null ? 0 : Long.parseLong(matcher.group(1).replace("+", "")));
                return new JsonPrimitive(date + matcher.group(2));
            }
        }
        return element;
    }

    /** A copy with "{base}" replaced. */
    private static JsonElement based(JsonElement element, String base) {
        return JsonParser.parseString(element.toString().replace("{base}", base));
    }

    // ---- afeed ----

    private static void afeed(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/afeed.schoolfeeds.example/".length());
        switch (path) {
            case "settings.php": settings(exchange); return;
            case "clients.php": clients(exchange); return;
            case "user_update.php": userUpdate(exchange); return;
            case "user_delete.php": userDelete(exchange); return;
            case "content.php": content(exchange); return;
            case "auth.php": feedLogin(exchange); return;
            case "password.php": passwordPage(exchange); return;
            case "app.php": StubServer.text(exchange, 200, "text/html; charset=utf-8",
                    page(seed.getAsJsonObject("settings").get("appName").getAsString(), "<p>Get the app for your phone.</p>")); return;
            case "logos/300x300.png": StubServer.send(exchange, 200, "image/png", StubServer.png("logo", 300, 300)); return;
            case "subscription_plans.php": plans(exchange); return;
            case "user_subscription.php": userSubscription(exchange); return;
            case "user_subscription_payment.php": payment(exchange); return;
            case "user_subscription_transfer.php": transfer(exchange); return;
            case "user_subscription_validate_code.php": validateCode(exchange); return;
            default: StubServer.json(exchange, 404, error("No such route."));
        }
    }

    private static void settings(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            JsonObject app = seed.getAsJsonObject("app");
            if (!request.has("appId") || request.get("appId").getAsLong() != app.get("appId").getAsLong()
                    || request.has("token") && !request.get("token").getAsString().equals(app.get("settingsToken").getAsString())) {
                StubServer.json(exchange, 403, error("Unknown app or settings token."));
                return;
            }
            JsonObject settings = seed.getAsJsonObject("settings");
            if (request.has("serial") && !request.get("serial").isJsonNull()
                    && request.get("serial").getAsLong() == settings.get("serial").getAsLong()) {
                StubServer.send(exchange, 200, "application/json", new byte[0]);
                return;
            }
            JsonObject reply = settings.deepCopy();
            JsonArray details = new JsonArray();
            for (JsonObject school : SCHOOLS.values()) {
                if (listed(school, settings.has("subType") ? settings.get("subType").getAsLong() : null, true)) {
                    JsonObject detail = new JsonObject();
                    detail.add("id", school.get("identifier"));
                    detail.add("title", school.get("title"));
                    detail.add("token", school.get("token"));
                    detail.add("imageURL", school.get("imageURL"));
                    detail.add("private", school.get("private"));
                    details.add(detail);
                }
            }
            reply.add("clientDetails", details);
            StubServer.json(exchange, 200, based(reply, StubServer.base(exchange)));
        }
    }

    private static boolean listed(JsonObject school, Long type, boolean active) {
        return (type == null || school.get("type").getAsLong() == type)
                && (!school.has("active") || school.get("active").getAsBoolean()) == active;
    }

    /** Every school of the app (id), whatever the country asked: the app picks the country and region itself. */
    private static void clients(HttpExchange exchange) throws Exception {
        Map<String, String> query = StubServer.query(exchange);
        Long type = query.containsKey("ctype") ? Long.valueOf(query.get("ctype")) : null;
        boolean active = !"0".equals(query.get("active"));
        JsonArray feeds = new JsonArray();
        synchronized (LOCK) {
            boolean app = seed.getAsJsonObject("app").get("appId").getAsString().equals(query.get("id"));
            for (JsonObject school : SCHOOLS.values()) {
                if (app && listed(school, type, active)) {
                    JsonObject feed = new JsonObject();
                    for (String field : new String[]{"identifier", "title", "token", "imageURL", "private", "defaultLanguage", "languages", "countryId", "province"}) {
                        feed.add(field, school.get(field));
                    }
                    feeds.add(feed);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("feeds", feeds);
        StubServer.json(exchange, 200, based(reply, StubServer.base(exchange)));
    }

    /** The school a request names with a matching token, or null. */
    private static JsonObject school(JsonObject request) {
        if (!request.has("feedID") || !request.has("feedToken") || request.get("feedToken").isJsonNull()) {
            return null;
        }
        JsonObject school = SCHOOLS.get(request.get("feedID").getAsLong());
        return school != null && school.get("token").getAsString().equals(request.get("feedToken").getAsString()) ? school : null;
    }

    private static String userKey(JsonObject request) {
        return request.get("feedID").getAsLong() + ":" + (request.has("uuid") ? request.get("uuid").getAsString() : "");
    }

    private static void userUpdate(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            if (school(request) == null) {
                StubServer.json(exchange, 200, status(1, "Unknown school or school token."));
                return;
            }
            String key = userKey(request);
            USERS.put(key, request);
            lastUserUpdate = request;
            long userId = USER_IDS.computeIfAbsent(key, k -> nextUserId++);
            JsonObject reply = status(0, "OK");
            reply.addProperty("userID", userId);
            StubServer.json(exchange, 200, reply);
        }
    }

    private static void userDelete(HttpExchange exchange) throws Exception {
        JsonArray request = StubServer.jsonBody(exchange).getAsJsonArray();
        synchronized (LOCK) {
            lastUserDelete = request;
            for (JsonElement element : request) {
                if (school(element.getAsJsonObject()) == null) {
                    StubServer.json(exchange, 200, status(1, "Unknown school or school token."));
                    return;
                }
            }
            for (JsonElement element : request) {
                String key = userKey(element.getAsJsonObject());
                USERS.remove(key);
                FEED_LOGINS.remove(key);
            }
            StubServer.json(exchange, 200, status(0, "OK"));
        }
    }

    /**
     * A school's transactions past the app's serial. A private school first says whether the app
     * must log in (a "clients" entry with showLogin) and sends nothing else until it has.
     */
    private static void content(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            JsonObject school = school(request);
            if (school == null || !USERS.containsKey(userKey(request))) {
                StubServer.json(exchange, 403, error("Unknown school, token or user."));
                return;
            }
            long feedId = school.get("identifier").getAsLong();
            long serial = request.has("serial") && !request.get("serial").isJsonNull() ? request.get("serial").getAsLong() : -1;
            JsonArray reply = new JsonArray();
            if (school.get("private").getAsInt() == 1) {
                boolean loggedIn = FEED_LOGINS.contains(userKey(request));
                JsonObject values = new JsonObject();
                values.addProperty("identifier", feedId);
                values.addProperty("showLogin", !loggedIn);
                JsonObject clients = new JsonObject();
                clients.addProperty("feed", "clients");
                clients.addProperty("transaction", "update");
                clients.addProperty("serial", SERIALS.get(feedId));
                clients.add("values", values);
                reply.add(clients);
                if (!loggedIn) {
                    StubServer.json(exchange, 200, reply);
                    return;
                }
            }
            for (JsonObject transaction : TRANSACTIONS.get(feedId)) {
                if (transaction.get("serial").getAsLong() > serial) {
                    reply.add(transaction);
                }
            }
            StubServer.json(exchange, 200, based(reply, StubServer.base(exchange)));
        }
    }

    private static void feedLogin(HttpExchange exchange) throws Exception {
        Map<String, String> form = StubServer.form(StubServer.body(exchange));
        boolean granted = false;
        synchronized (LOCK) {
            JsonObject school = form.get("clientid") == null ? null : SCHOOLS.get(Long.valueOf(form.get("clientid")));
            if (school != null && school.get("private").getAsInt() == 1
                    && school.get("username").getAsString().equals(form.get("username"))
                    && school.get("password").getAsString().equals(form.get("password"))) {
                FEED_LOGINS.add(form.get("clientid") + ":" + form.get("uuid"));
                granted = true;
            }
        }
        StubServer.text(exchange, 200, "text/plain; charset=utf-8", granted ? "authenticate=1" : "authenticate=0");
    }

    private static void passwordPage(HttpExchange exchange) throws Exception {
        String feedId = StubServer.query(exchange).getOrDefault("feedID", "");
        JsonObject school;
        synchronized (LOCK) {
            school = feedId.matches("\\d+") ? SCHOOLS.get(Long.valueOf(feedId)) : null;
        }
        if (school == null) {
            StubServer.text(exchange, 404, "text/html; charset=utf-8", page("Not found", "<p>No such school.</p>"));
        } else if (exchange.getRequestMethod().equals("POST")) {
            StubServer.text(exchange, 200, "text/html; charset=utf-8", page(school.get("title").getAsString(),
                    "<p>If that address is registered with the school, the school will send you the login details.</p>"));
        } else {
            StubServer.text(exchange, 200, "text/html; charset=utf-8", page(school.get("title").getAsString(),
                    "<p>Forgot the login of this school's feed? Enter your email address.</p>"
                            + "<form method=\"post\"><input type=\"email\" name=\"email\"><button>Send</button></form>"));
        }
    }

    // ---- photo upload ----

    private static void upload(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            JsonObject school = school(request);
            JsonObject file = request.has("image_file") ? request.getAsJsonObject("image_file") : null;
            if (school == null || !USERS.containsKey(userKey(request)) || file == null || !file.has("data")) {
                StubServer.json(exchange, 200, status(1, "Unknown school, token, user or image."));
                return;
            }
            byte[] bytes = Base64.getMimeDecoder().decode(file.get("data").getAsString());
            long id = nextItemId++;
            String title = file.has("title") && !file.get("title").isJsonNull() ? file.get("title").getAsString() : "";
            PHOTO_FILES.put(id, bytes);
            JsonObject photo = new JsonObject();
            photo.addProperty("identifier", id);
            photo.add("feedID", request.get("feedID"));
            photo.add("userID", request.get("userID"));
            photo.add("uuid", request.get("uuid"));
            photo.addProperty("title", title);
            photo.addProperty("bytes", bytes.length);
            PHOTOS.add(photo);

            String url = "{base}/files.schoolfeeds.example/uploads/" + id + ".jpg";
            JsonObject values = new JsonObject();
            values.addProperty("identifier", id);
            values.addProperty("date", LocalDateTime.now().format(DATE_TIME));
            values.addProperty("category", 0);
            JsonArray allChannels = new JsonArray();
            allChannels.add(0);
            values.add("channels", allChannels);
            values.addProperty("smallImageUrl", url);
            values.addProperty("mediumImageUrl", url);
            values.addProperty("largeImageUrl", url);
            JsonObject lang = new JsonObject();
            JsonObject locale = new JsonObject();
            locale.addProperty("title", title);
            lang.add(school.get("defaultLanguage").getAsString(), locale);
            values.add("lang", lang);
            add(school.get("identifier").getAsLong(), "gallery", "update", values);
            StubServer.json(exchange, 200, status(0, "OK"));
        }
    }

    private static void files(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/files.schoolfeeds.example/".length());
        if (path.startsWith("uploads/") && path.endsWith(".jpg") && path.substring(8, path.length() - 4).matches("\\d+")) {
            byte[] bytes;
            synchronized (LOCK) {
                bytes = PHOTO_FILES.get(Long.valueOf(path.substring(8, path.length() - 4)));
            }
            if (bytes != null) {
                StubServer.send(exchange, 200, "image/jpeg", bytes);
                return;
            }
        } else if (path.startsWith("docs/") && path.endsWith(".pdf")) {
            StubServer.send(exchange, 200, "application/pdf", pdf(path.substring(5)));
            return;
        }
        StubServer.text(exchange, 404, "text/plain", "not found");
    }

    /** A one-page PDF that shows its name. */
    private static byte[] pdf(String name) {
        String text = name.replaceAll("[()\\\\]", "");
        String stream = "BT /F1 18 Tf 72 720 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void web(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/web.schoolfeeds.example/".length());
        if (exchange.getRequestMethod().equals("POST")) {
            StubServer.body(exchange);
            StubServer.text(exchange, 200, "text/html; charset=utf-8", page("Received", "<p>Thank you, the file was received.</p>"));
        } else if (path.equals("portal.php")) {
            StubServer.text(exchange, 200, "text/html; charset=utf-8", page("Parent portal",
                    "<form method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\" accept=\"image/*\">"
                            + "<button>Upload</button></form>"));
        } else {
            StubServer.text(exchange, 200, "text/html; charset=utf-8", page(path, "<p>" + path + "</p>"));
        }
    }

    private static String page(String title, String body) {
        String safe = title.replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + safe + "</title></head><body><h1>"
                + safe + "</h1>" + body + "</body></html>";
    }

    // ---- banners, sponsored articles, ad stand-in ----

    private static void banners(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/fp.schoolfeeds.example/banners/".length());
        Map<String, String> query = StubServer.query(exchange);
        String base = StubServer.base(exchange);
        if (path.startsWith("dl/")) {
            StubServer.send(exchange, 200, "image/png", StubServer.png(path, 320, 100));
        } else if (path.equals("list.php")) {
            Set<String> clients = new HashSet<>(Arrays.asList(query.getOrDefault("clientId", "").split(",")));
            JsonObject channel = seed.getAsJsonObject("banners").getAsJsonObject(query.getOrDefault("channel", ""));
            JsonArray banners = new JsonArray();
            JsonObject config = new JsonObject();
            JsonObject urls = new JsonObject();
            urls.addProperty("dl", base + "/fp.schoolfeeds.example/banners/dl");
            urls.addProperty("log", base + "/fp.schoolfeeds.example/banners/log.php");
            config.add("urls", urls);
            if (channel != null) {
                config.add("size", channel.get("size"));
                for (JsonElement banner : channel.getAsJsonArray("banners")) {
                    if (clients.contains(banner.getAsJsonObject().get("cId").getAsString())) {
                        JsonObject copy = banner.getAsJsonObject().deepCopy();
                        copy.remove("url");
                        banners.add(copy);
                    }
                }
            } else {
                config.add("size", JsonParser.parseString("{\"w\":320,\"h\":50}"));
            }
            JsonObject reply = new JsonObject();
            reply.add("config", config);
            reply.add("banners", banners);
            StubServer.text(exchange, 200, "application/javascript; charset=utf-8", "(" + reply + ")");
        } else if (path.equals("log.php")) {
            String target = null;
            synchronized (LOCK) {
                BANNER_HITS.add(exchange.getRequestURI().getRawQuery());
                for (Map.Entry<String, JsonElement> channel : seed.getAsJsonObject("banners").entrySet()) {
                    for (JsonElement banner : channel.getValue().getAsJsonObject().getAsJsonArray("banners")) {
                        JsonObject b = banner.getAsJsonObject();
                        if (b.get("bId").getAsString().equals(query.get("bannerId")) && b.has("url")) {
                            target = b.get("url").getAsString().replace("{base}", base);
                        }
                    }
                }
            }
            if ("c".equals(query.get("type")) && target != null) {
                exchange.getResponseHeaders().set("Location", target);
                StubServer.send(exchange, 302, "text/plain", new byte[0]);
            } else {
                StubServer.text(exchange, 200, "text/plain", "ok");
            }
        } else {
            StubServer.text(exchange, 404, "text/plain", "not found");
        }
    }

    private static void articles(HttpExchange exchange) throws Exception {
        Set<String> subscribed = new HashSet<>(Arrays.asList(StubServer.query(exchange).getOrDefault("subscribed_ids", "").split(",")));
        JsonArray reply = new JsonArray();
        for (JsonElement article : seed.getAsJsonArray("articles")) {
            String ids = article.getAsJsonObject().get("d6_ids").getAsString().replaceAll("[\\[\\]\\s]", "");
            for (String id : ids.split(",")) {
                if (subscribed.contains(id)) {
                    reply.add(article);
                    break;
                }
            }
        }
        StubServer.json(exchange, 200, based(reply, StubServer.base(exchange)));
    }

    private static void adyo(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/adyo/".length());
        Map<String, String> query = StubServer.query(exchange);
        if (path.equals("creative")) {
            StubServer.send(exchange, 200, "image/png", StubServer.png("zone-" + query.get("zone"), 320, 100));
        } else if (path.equals("impression") || path.equals("click")) {
            synchronized (LOCK) {
                AD_HITS.add(path + "?" + exchange.getRequestURI().getRawQuery());
            }
            StubServer.text(exchange, 200, "text/plain", "ok");
        } else {
            StubServer.text(exchange, 404, "text/plain", "not found");
        }
    }

    // ---- plans and subscriptions ----

    private static void plans(HttpExchange exchange) throws Exception {
        StubServer.jsonBody(exchange);
        StubServer.json(exchange, 200, seed.getAsJsonArray("plans"));
    }

    private static JsonObject plan(long id) {
        for (JsonElement plan : seed.getAsJsonArray("plans")) {
            if (plan.getAsJsonObject().get("id").getAsLong() == id) {
                return plan.getAsJsonObject();
            }
        }
        return null;
    }

    /** The latest subscription of an email address, or else of an installation. */
    private static JsonObject findSubscription(String email, String installationId) {
        for (int pass = 0; pass < 2; pass++) {
            for (int i = SUBSCRIPTIONS.size() - 1; i >= 0; i--) {
                JsonObject subscription = SUBSCRIPTIONS.get(i);
                String wanted = pass == 0 ? email : installationId;
                String field = pass == 0 ? "email" : "installationId";
                if (wanted != null && !wanted.isEmpty() && wanted.equalsIgnoreCase(text(subscription, field))) {
                    return subscription;
                }
            }
        }
        return null;
    }

    private static void userSubscription(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            JsonObject subscription = findSubscription(text(request, "userEmailAddress"), text(request, "installationId"));
            JsonObject reply = new JsonObject();
            if (subscription != null) {
                reply.add("id", subscription.get("id"));
                reply.add("paymentStatus", subscription.get("paymentStatus"));
                if (!subscription.get("paidUntil").isJsonNull()) {
                    reply.add("paidUntil", subscription.get("paidUntil"));
                }
                reply.add("subscriptionPlan", plan(subscription.get("planId").getAsLong()));
            }
            StubServer.json(exchange, 200, reply);
        }
    }

    /** Subscribes to a paid plan and opens its payment at the pay platform; it never marks it paid. */
    private static void payment(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            JsonObject plan = request.has("subscriptionPlanId") ? plan(request.get("subscriptionPlanId").getAsLong()) : null;
            if (plan == null) {
                StubServer.json(exchange, 400, error("This plan does not exist."));
                return;
            }
            long cents = new BigDecimal(plan.get("price").getAsString()).movePointRight(2).longValueExact();
            if (cents <= 0) {
                StubServer.json(exchange, 400, error("This plan is free: there is nothing to pay."));
                return;
            }
            long id = nextSubscriptionId++;
            String paymentId = PayPlatform.createPayment(PayPlatform.MERCHANT_ID, "subscription-" + id, cents);
            JsonObject subscription = new JsonObject();
            subscription.addProperty("id", id);
            subscription.add("email", request.get("userEmailAddress"));
            subscription.add("installationId", request.get("installationId"));
            subscription.add("appId", request.get("appId"));
            subscription.add("planId", plan.get("id"));
            subscription.addProperty("paymentId", paymentId);
            subscription.addProperty("paymentStatus", "Unpaid");
            subscription.add("paidUntil", null);
            subscription.add("userIds", request.get("userIds"));
            subscription.add("lang", request.get("userLang"));
            SUBSCRIPTIONS.add(subscription);
            JsonObject reply = new JsonObject();
            reply.addProperty("userSubscriptionId", id);
            reply.addProperty("paymentId", paymentId);
            StubServer.json(exchange, 200, reply);
        }
    }

    /** Sends (keeps) a code to the address the subscription belongs to, to move it to this user. */
    private static void transfer(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            String owner = text(request, "oldUserEmailAddress");
            JsonObject subscription = findSubscription(owner, null);
            JsonObject reply = new JsonObject();
            if (subscription == null) {
                reply.addProperty("success", false);
                reply.addProperty("error", "No subscription was found for " + owner + ".");
            } else {
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                JsonObject pending = new JsonObject();
                pending.add("subscription", subscription.get("id"));
                pending.add("email", request.get("userEmailAddress"));
                pending.add("installationId", request.get("installationId"));
                TRANSFER_CODES.put(code, pending);
                EMAILED_CODES.put(owner, code);
                reply.addProperty("success", true);
            }
            StubServer.json(exchange, 200, reply);
        }
    }

    private static void validateCode(HttpExchange exchange) throws Exception {
        JsonObject request = StubServer.jsonBody(exchange).getAsJsonObject();
        synchronized (LOCK) {
            String code = text(request, "code");
            JsonObject pending = code == null ? null : TRANSFER_CODES.get(code.trim());
            boolean valid = pending != null && String.valueOf(text(pending, "installationId")).equals(text(request, "installationId"))
                    && String.valueOf(text(pending, "email")).equalsIgnoreCase(String.valueOf(text(request, "userEmailAddress")));
            if (valid) {
                TRANSFER_CODES.remove(code.trim());
                for (JsonObject subscription : SUBSCRIPTIONS) {
                    if (subscription.get("id").equals(pending.get("subscription"))) {
                        subscription.add("email", request.get("userEmailAddress"));
                        subscription.add("installationId", request.get("installationId"));
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("valid", valid);
            StubServer.json(exchange, 200, reply);
        }
    }

    // ---- small helpers ----

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.add("status", status);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return reply;
    }
}
