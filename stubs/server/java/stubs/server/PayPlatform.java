/*
 * Requests under the app paths are routed by method plus the path after /v1/app; a token image is
 * served without a session, while other routes need a PaySignIn session and run under the class
 * lock. A user with no wallet yet is given a new one on first request. A Fail answers with its own
 * status, and any other runtime error answers 400. register reseeds, clearing all in-memory state,
 * before mounting the handlers. Payments are marked expired only when read, once their seven-day
 * expiry has passed.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A plain stand-in for the payment platform that the payment SDK calls (PaySDKClient, under
 * /v1/app; also served under /pay/v1/app), which can't be had here, plus its card-data, legal and
 * top-up query pages under /pay/. It keeps in memory the wallets, cards, contacts, tokens, top-ups
 * and payments it is sent and answers from them. It settles nothing: top-ups stay pending,
 * payments stay pending or authorised, and a token with a price is not issued.
 */
public final class PayPlatform {

    static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);

    public static final String MERCHANT_ID = "merchant-1";
    /** The seeded user's wallet (PaySignIn.SEEDED_APP_TOKEN) and a second wallet found by email or cellphone. */
    public static final String SEEDED_WALLET_ID = "wallet-1";
    public static final String OTHER_WALLET_ID = "wallet-2";
    public static final String OTHER_EMAIL = "friend@example.com";
    public static final String OTHER_CELLPHONE = "0821234567";
    /** Token numbers as typed (16 hex digits with their CRC-8): one free, one with a price. */
    public static final String FREE_TOKEN_HEX = withCrc(0x04A1B2C3D4E5F6L);
    public static final String PRICED_TOKEN_HEX = withCrc(0x04A1B2C3D4E5F7L);
    static final double TOP_UP_FEE = 0.025;
    static final long[] TOP_UP_AMOUNTS = {5000, 10000, 20000, 30000, 50000, 100000};

    static final class Wallet {
        String walletID;
        String cardID;
        String last4CardDigits;
        long availableBalance;
        long actualBalance;
        String accountReference;
        transient String email;
        transient String cellphone;
        transient final List<Tx> transactions = new ArrayList<>();
        transient final Map<String, JsonObject> contacts = new HashMap<>();
    }

    static final class Tx {
        String reference;
        long amount;
        String dateTime;
        boolean isDebit;
        int type;
    }

    static final class Payment {
        String paymentID;
        long amount;
        String createdAt;
        String authorizedAt;
        String expiredAt;
        String expires;
        String canceledAt;
        String reversedAt;
        String paidAt;
        String clientID;
        String merchantID;
        String merchantName;
        String merchantAccountReference;
        int status;
        String walletID;
        String reference;
        long cardPaymentFee;
    }

    static final class Token {
        String tokenID;
        long tokenNumber;
        String createdAt;
        String tokenImageURL;
        String name;
        long dailyLimitCents;
        String notes;
        boolean enabled;
        String tokenImageID;
        transient String walletID;
    }

    /** A top-up it was asked for; it stays pending. */
    static final class TopUp {
        final String id = UUID.randomUUID().toString();
        String walletID;
        String method;
        long amount;
        long fee;
        final String createdAt = now();
        final String status = "pending";
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final Map<String, Wallet> WALLETS = new LinkedHashMap<>();
    private static final Map<String, String> WALLET_OF_USER = new HashMap<>();
    private static final Map<String, String[]> MERCHANTS = new HashMap<>();
    /** Registered token numbers: type and price in cents. */
    private static final Map<Long, Object[]> TOKEN_NUMBERS = new HashMap<>();
    private static final Map<String, Token> TOKENS = new LinkedHashMap<>();
    private static final Map<String, Payment> PAYMENTS = new LinkedHashMap<>();
    private static final List<TopUp> TOP_UPS = new ArrayList<>();
    private static final Map<String, byte[]> IMAGES = new HashMap<>();

    private PayPlatform() {
    }

    public static void register(HttpServer server) {
        synchronized (PayPlatform.class) {
            seed();
        }
        server.createContext("/v1/app", PayPlatform::handle);
        server.createContext("/pay/v1/app", PayPlatform::handle);
        server.createContext("/pay/", PayPlatform::page);
    }

    /** Creates a pending payment to a merchant (as the school backend does for a plan) and gives its id. */
    public static synchronized String createPayment(String merchantID, String reference, long amountCents) {
        return newPayment(merchantID, reference, amountCents, "school-backend").paymentID;
    }

    /** 0 pending, 1 authorised, 3 expired, 4 cancelled; -1 for an unknown payment. */
    public static synchronized int paymentStatus(String paymentID) {
        Payment payment = PAYMENTS.get(paymentID);
        return payment == null ? -1 : expire(payment).status;
    }

    private static void seed() {
        WALLETS.clear();
        WALLET_OF_USER.clear();
        MERCHANTS.clear();
        TOKEN_NUMBERS.clear();
        TOKENS.clear();
        PAYMENTS.clear();
        TOP_UPS.clear();
        IMAGES.clear();
        WALLET_OF_USER.put(PaySignIn.SEEDED_USER, newWallet(SEEDED_WALLET_ID).walletID);
        Wallet other = newWallet(OTHER_WALLET_ID);
        other.email = OTHER_EMAIL;
        other.cellphone = OTHER_CELLPHONE;
        MERCHANTS.put(MERCHANT_ID, new String[]{"School subscriptions", "SUBS"});
        TOKEN_NUMBERS.put(Long.parseUnsignedLong(FREE_TOKEN_HEX, 16), new Object[]{"band", 0L});
        TOKEN_NUMBERS.put(Long.parseUnsignedLong(PRICED_TOKEN_HEX, 16), new Object[]{"card", 2500L});
    }

    private static Wallet newWallet(String walletID) {
        Wallet wallet = new Wallet();
        wallet.walletID = walletID;
        wallet.accountReference = String.format("EV%06d", WALLETS.size() + 1);
        WALLETS.put(walletID, wallet);
        return wallet;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String route = exchange.getRequestMethod() + " " + path.substring(path.indexOf("/v1/app") + "/v1/app".length());
            Map<String, String> query = PaySignIn.form(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
            if (route.startsWith("GET /token/image/")) {
                byte[] image;
                synchronized (PayPlatform.class) {
                    image = IMAGES.get(route.substring("GET /token/image/".length()));
                }
                sendBytes(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image,
                        image == null ? "text/plain" : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image)));
                return;
            }
            PaySignIn.Session session = PaySignIn.session(exchange.getRequestHeaders().getFirst("Authorization"));
            if (session == null) {
                PaySignIn.send(exchange, 401, PaySignIn.error("unauthorized"));
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            Object answer;
            try {
                synchronized (PayPlatform.class) {
                    answer = answer(exchange, route, query, body, session);
                }
            } catch (Fail fail) {
                PaySignIn.send(exchange, fail.status, PaySignIn.error(fail.getMessage()));
                return;
            } catch (RuntimeException e) {
                PaySignIn.send(exchange, 400, PaySignIn.error("Bad request"));
                return;
            }
            PaySignIn.send(exchange, 200, answer);
        }
    }

    private static Object answer(HttpExchange exchange, String route, Map<String, String> query, byte[] body,
                                 PaySignIn.Session session) {
        Wallet wallet = WALLETS.get(WALLET_OF_USER.computeIfAbsent(session.user,
                user -> newWallet(UUID.randomUUID().toString()).walletID));
        switch (route) {
            case "GET ":
            case "GET /":
                if (query.containsKey("paymentid")) {
                    return paymentAndWallet(payment(query.get("paymentid")), wallet);
                }
                return walletOnly(wallet);
            case "POST /card/remove":
                wallet.cardID = null;
                wallet.last4CardDigits = null;
                return walletOnly(wallet);
            case "GET /topup/amounts": {
                JsonObject amounts = new JsonObject();
                for (int i = 0; i < TOP_UP_AMOUNTS.length; i++) {
                    JsonObject amount = new JsonObject();
                    amount.addProperty("amount", TOP_UP_AMOUNTS[i]);
                    amount.addProperty("fee", fee(TOP_UP_AMOUNTS[i]));
                    amount.addProperty("id", i);
                    amounts.add(String.valueOf(i), amount);
                }
                return amounts;
            }
            case "GET /topup/fee": {
                JsonObject fee = new JsonObject();
                fee.addProperty("topUpFee", TOP_UP_FEE);
                return fee;
            }
            case "POST /topup/card": {
                JsonObject request = json(body).getAsJsonObject();
                if (wallet.cardID == null || !wallet.cardID.equals(request.get("cardID").getAsString())) {
                    throw new Fail(400, "This card is not on your wallet.");
                }
                topUp(wallet, "card", request.get("amount").getAsLong());
                return walletOnly(wallet);
            }
            case "POST /topup/instant": {
                JsonObject request = json(body).getAsJsonObject();
                TopUp topUp = topUp(wallet, "instant", request.get("Amount").getAsLong());
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay/topup/instant/";
                JsonObject eft = new JsonObject();
                eft.addProperty("amount", topUp.amount + topUp.fee);
                eft.addProperty("cancelUrl", base + "cancel");
                eft.addProperty("successUrl", base + "success");
                eft.addProperty("errorUrl", base + "error");
                eft.addProperty("notifyUrl", base + "notify");
                eft.addProperty("optional1", wallet.walletID);
                eft.addProperty("countryCode", "ZA");
                eft.addProperty("currencyCode", "ZAR");
                eft.addProperty("siteCode", "STAND-IN");
                eft.addProperty("transactionReference", topUp.id);
                eft.addProperty("bankReference", wallet.accountReference);
                StringBuilder fields = new StringBuilder();
                eft.entrySet().forEach(field -> fields.append(field.getValue().getAsString()));
                eft.addProperty("hashCheck", sha512(fields.append("true").toString().toLowerCase()));
                eft.addProperty("isTest", true);
                return eft;
            }
            case "POST /token/create": {
                JsonObject request = json(body).getAsJsonObject();
                long number = request.get("tokenNumber").getAsLong();
                checkUnused(number);
                if ((Long) TOKEN_NUMBERS.get(number)[1] > 0) {
                    throw new Fail(402, "The charge for this card/band could not be taken.");
                }
                Token token = new Token();
                token.tokenID = UUID.randomUUID().toString();
                token.tokenNumber = number;
                token.createdAt = now();
                token.enabled = true;
                token.walletID = wallet.walletID;
                edit(exchange, token, request, wallet);
                TOKENS.put(token.tokenID, token);
                return token;
            }
            case "GET /token":
                return TOKENS.values().stream().filter(token -> token.walletID.equals(wallet.walletID)).toArray();
            case "GET /token/number": {
                long number = Long.parseLong(query.getOrDefault("tokennumber", ""));
                checkUnused(number);
                JsonObject check = new JsonObject();
                check.addProperty("tokenType", (String) TOKEN_NUMBERS.get(number)[0]);
                check.addProperty("price", (Long) TOKEN_NUMBERS.get(number)[1]);
                return check;
            }
            case "POST /token/image": {
                String id = UUID.randomUUID().toString();
                IMAGES.put(id, filePart(exchange.getRequestHeaders().getFirst("Content-Type"), body));
                JsonObject upload = new JsonObject();
                upload.addProperty("tokenImageID", id);
                return upload;
            }
            case "POST /token/update": {
                JsonObject request = json(body).getAsJsonObject();
                Token token = token(request.get("tokenID").getAsString(), wallet);
                token.enabled = request.get("enabled").getAsBoolean();
                edit(exchange, token, request, wallet);
                return token;
            }
            case "POST /token/disable":
            case "POST /token/enable": {
                Token token = token(query.get("tokenid"), wallet);
                token.enabled = route.endsWith("/enable");
                return token;
            }
            case "GET /token/payments": {
                // Nothing ever pays with a token here, so its history holds no payments.
                JsonObject history = new JsonObject();
                history.add("token", GSON.toJsonTree(token(query.get("tokenId"), wallet)));
                history.add("payments", new JsonArray());
                return history;
            }
            case "POST /transfer/contacts": {
                JsonArray found = new JsonArray();
                for (JsonElement element : json(body).getAsJsonArray()) {
                    JsonObject contact = element.getAsJsonObject();
                    wallet.contacts.put(contact.get("contactID").getAsString(), contact);
                    String email = text(contact, "email");
                    String cellphone = text(contact, "cellphone");
                    for (Wallet candidate : WALLETS.values()) {
                        if ((email != null && email.equalsIgnoreCase(candidate.email))
                                || (cellphone != null && cellphone.equals(candidate.cellphone))) {
                            JsonObject match = new JsonObject();
                            match.addProperty("walletId", candidate.walletID);
                            match.addProperty("contactId", contact.get("contactID").getAsString());
                            found.add(match);
                        }
                    }
                }
                return found;
            }
            case "POST /transfer":
            case "POST /transfer/":
                return transfer(wallet, json(body).getAsJsonObject());
            case "GET /transaction/list": {
                JsonObject list = walletOnly(wallet);
                list.add("transactions", GSON.toJsonTree(wallet.transactions));
                return list;
            }
            case "GET /transaction/history": {
                JsonObject list = walletOnly(wallet);
                JsonArray transactions = new JsonArray();
                for (Tx tx : wallet.transactions) {
                    JsonObject transaction = new JsonObject();
                    transaction.addProperty("reference", tx.reference);
                    transaction.addProperty("amount", (double) (tx.isDebit ? -tx.amount : tx.amount));
                    transaction.addProperty("dateTime", tx.dateTime);
                    transaction.addProperty("type", tx.type);
                    transactions.add(transaction);
                }
                list.add("transactions", transactions);
                return list;
            }
            case "POST /payment": {
                JsonObject request = json(body).getAsJsonObject();
                if (!MERCHANTS.containsKey(request.get("merchantID").getAsString())) {
                    throw new Fail(400, "This merchant could not be found.");
                }
                return newPayment(request.get("merchantID").getAsString(), request.get("reference").getAsString(),
                        request.get("amount").getAsLong(), session.clientId);
            }
            case "GET /merchant": {
                String[] merchant = MERCHANTS.get(query.get("merchantId"));
                if (merchant == null) {
                    throw new Fail(400, "This merchant could not be found.");
                }
                JsonObject name = new JsonObject();
                name.addProperty("merchantName", merchant[0]);
                return name;
            }
            case "POST /payment/authorize":
                return paymentAndWallet(authorize(payment(query.get("paymentid")), wallet), wallet);
            case "POST /payment/execute": {
                Payment payment = payment(query.get("paymentid"));
                if (payment.amount > wallet.availableBalance) {
                    throw new Fail(400, "Your wallet balance is too low for this payment.");
                }
                // Settling is not done here: the payment stays authorised.
                return paymentAndWallet(authorize(payment, wallet), wallet);
            }
            case "POST /payment/execute/card": {
                JsonObject request = json(body).getAsJsonObject();
                if (wallet.cardID == null || !wallet.cardID.equals(request.get("cardID").getAsString())) {
                    throw new Fail(400, "This card is not on your wallet.");
                }
                return paymentAndWallet(authorize(payment(request.get("paymentID").getAsString()), wallet), wallet);
            }
            case "POST /payment/cancel": {
                Payment payment = payment(query.get("paymentid"));
                if (payment.status == 0 || payment.status == 1) {
                    payment.status = 4;
                    payment.canceledAt = now();
                }
                return paymentAndWallet(payment, wallet);
            }
            case "GET /payment/history": {
                JsonObject history = walletOnly(wallet);
                history.add("payments", GSON.toJsonTree(PAYMENTS.values().stream()
                        .filter(payment -> wallet.walletID.equals(payment.walletID)).map(PayPlatform::expire).toArray()));
                return history;
            }
            default:
                throw new Fail(404, "Not found");
        }
    }

    private static JsonObject walletOnly(Wallet wallet) {
        JsonObject answer = new JsonObject();
        answer.add("wallet", GSON.toJsonTree(wallet));
        return answer;
    }

    private static JsonObject paymentAndWallet(Payment payment, Wallet wallet) {
        JsonObject answer = walletOnly(wallet);
        answer.add("payment", GSON.toJsonTree(payment));
        return answer;
    }

    private static Payment newPayment(String merchantID, String reference, long amount, String clientID) {
        String[] merchant = MERCHANTS.get(merchantID);
        if (merchant == null || amount <= 0) {
            throw new Fail(400, merchant == null ? "This merchant could not be found." : "Invalid amount");
        }
        Payment payment = new Payment();
        payment.paymentID = UUID.randomUUID().toString();
        payment.amount = amount;
        payment.createdAt = now();
        payment.expires = TIME.format(Instant.now().plus(7, ChronoUnit.DAYS));
        payment.clientID = clientID;
        payment.merchantID = merchantID;
        payment.merchantName = merchant[0];
        payment.merchantAccountReference = merchant[1];
        payment.reference = reference;
        PAYMENTS.put(payment.paymentID, payment);
        return payment;
    }

    private static Payment payment(String paymentID) {
        Payment payment = paymentID == null ? null : PAYMENTS.get(paymentID);
        if (payment == null) {
            throw new Fail(400, "This payment does not exist.");
        }
        return expire(payment);
    }

    private static Payment expire(Payment payment) {
        if ((payment.status == 0 || payment.status == 1) && now().compareTo(payment.expires) > 0) {
            payment.status = 3;
            payment.expiredAt = now();
        }
        return payment;
    }

    private static Payment authorize(Payment payment, Wallet wallet) {
        if (payment.status != 0) {
            throw new Fail(400, "This payment is no longer pending.");
        }
        payment.status = 1;
        payment.authorizedAt = now();
        payment.walletID = wallet.walletID;
        return payment;
    }

    private static TopUp topUp(Wallet wallet, String method, long amount) {
        if (amount <= 0) {
            throw new Fail(400, "Invalid amount");
        }
        TopUp topUp = new TopUp();
        topUp.walletID = wallet.walletID;
        topUp.method = method;
        topUp.amount = amount;
        topUp.fee = fee(amount);
        TOP_UPS.add(topUp);
        return topUp;
    }

    private static long fee(long amount) {
        return (long) Math.ceil(amount * TOP_UP_FEE);
    }

    private static JsonObject transfer(Wallet from, JsonObject request) {
        Wallet to = WALLETS.get(request.get("toWalletId").getAsString());
        long amount = request.get("amountInCents").getAsLong();
        if (to == null || to == from) {
            throw new Fail(400, to == null ? "This wallet could not be found." : "You cannot transfer to your own wallet.");
        }
        if (amount <= 0 || amount > from.availableBalance) {
            throw new Fail(400, amount <= 0 ? "Invalid amount" : "Your wallet balance is too low for this transfer.");
        }
        from.availableBalance -= amount;
        from.actualBalance -= amount;
        to.availableBalance += amount;
        to.actualBalance += amount;
        Tx debit = tx(from, "Transfer to " + to.accountReference, amount, true);
        tx(to, "Transfer from " + from.accountReference, amount, false);
        JsonObject answer = walletOnly(from);
        JsonObject transaction = new JsonObject();
        transaction.addProperty("reference", debit.reference);
        transaction.addProperty("amount", (double) -amount);
        transaction.addProperty("dateTime", debit.dateTime);
        transaction.addProperty("type", 0);
        JsonArray transactions = new JsonArray();
        transactions.add(transaction);
        answer.add("transactions", transactions);
        return answer;
    }

    private static Tx tx(Wallet wallet, String reference, long amount, boolean debit) {
        Tx tx = new Tx();
        tx.reference = reference;
        tx.amount = amount;
        tx.dateTime = now();
        tx.isDebit = debit;
        wallet.transactions.add(0, tx);
        return tx;
    }

    private static void checkUnused(long number) {
        if (!TOKEN_NUMBERS.containsKey(number)) {
            throw new Fail(404, "This card/band number is not registered.");
        }
        if (TOKENS.values().stream().anyMatch(token -> token.tokenNumber == number)) {
            throw new Fail(422, "This card/band has already been linked to a wallet.");
        }
    }

    private static Token token(String tokenID, Wallet wallet) {
        Token token = tokenID == null ? null : TOKENS.get(tokenID);
        if (token == null || !token.walletID.equals(wallet.walletID)) {
            throw new Fail(400, "This card/band could not be found.");
        }
        return token;
    }

    /** Sets a token's profile and daily limit from a create or update request. */
    private static void edit(HttpExchange exchange, Token token, JsonObject request, Wallet wallet) {
        String name = request.get("name").getAsString();
        long limit = request.get("dailyLimitCents").getAsLong();
        String imageID = text(request, "tokenImageID");
        if (name.isEmpty() || TOKENS.values().stream().anyMatch(other -> other != token
                && other.walletID.equals(wallet.walletID) && other.name.equalsIgnoreCase(name))) {
            throw new Fail(400, "Another card/band already has this name.");
        }
        if (limit < 100 || limit > 1000000) {
            throw new Fail(400, "The daily limit must be between R 1.00 and R 10,000.00.");
        }
        if (imageID != null && !IMAGES.containsKey(imageID)) {
            throw new Fail(400, "Unknown image");
        }
        token.name = name;
        token.dailyLimitCents = limit;
        token.notes = text(request, "notes") == null ? "" : text(request, "notes");
        token.tokenImageID = imageID;
        token.tokenImageURL = imageID == null ? ""
                : "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1/app/token/image/" + imageID;
    }

    /** The bytes of the first part of a multipart/form-data body. */
    private static byte[] filePart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 4 || end < 0) {
            throw new Fail(400, "No file sent");
        }
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The card-data page (a card number in, evberia://card?CardID=... out) and the plain legal and query pages. */
    private static void page(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = PaySignIn.form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String html;
            int status = 200;
            synchronized (PayPlatform.class) {
                Wallet wallet = WALLETS.get(form.get("walletId"));
                String number = form.getOrDefault("cardNumber", "").replaceAll("[ -]", "");
                if (path.equals("/pay/chd/card") && wallet != null && number.matches("\\d{12,19}")) {
                    wallet.cardID = UUID.randomUUID().toString();
                    wallet.last4CardDigits = number.substring(number.length() - 4);
                    String target = "evberia://card?CardID=" + wallet.cardID;
                    html = "<p><a href=\"" + target + "\">Continue</a></p><script>location.href=\"" + target + "\";</script>";
                } else if ((path.equals("/pay/chd") || path.equals("/pay/chd/card")) && wallet != null) {
                    html = (path.equals("/pay/chd") ? "" : "<p>Please enter a valid card number.</p>")
                            + "<form method=\"post\" action=\"/pay/chd/card\">"
                            + "<input type=\"hidden\" name=\"walletId\" value=\"" + wallet.walletID + "\">"
                            + "<p>Card number <input name=\"cardNumber\" inputmode=\"numeric\"></p>"
                            + "<p>Expiry (MM/YY) <input name=\"expiry\"></p>"
                            + "<p><button type=\"submit\">Save card</button> <a href=\"evberia://close\">Cancel</a></p></form>";
                } else if (path.equals("/pay/legal")) {
                    html = "<h1>Terms and conditions</h1><p>Wallet, top-up and payment terms.</p>";
                } else if (path.equals("/pay/top-up-form")) {
                    html = "<h1>Top-up query</h1><p>Quote your wallet reference with every bank transfer.</p>";
                } else {
                    status = 404;
                    html = "<p>Not found</p>";
                }
            }
            sendBytes(exchange, status, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                    + html + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        }
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String now() {
        return TIME.format(Instant.now());
    }

    private static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 14 hex digits of a 7-byte number followed by the CRC-8 (poly 0x07) of its 8 big-endian bytes. */
    private static String withCrc(long number) {
        int crc = 0;
        for (int i = 7; i >= 0; i--) {
            crc ^= (int) (number >>> (8 * i)) & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return String.format("%014X%02X", number, crc);
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes, String contentType) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType == null ? "application/octet-stream" : contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
