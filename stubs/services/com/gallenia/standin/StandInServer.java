// Stands in for three remote services the app talks to, all kept in memory by one server:
// 1. the game version server (http://center.alpha|beta.example:9000),
// 2. the JGG SDK's API and web pages (https, every other JGG host of stubs/hosts, optional /prod|/sandbox|/dev prefix),
// 3. the Selravan platform: mobile API, OSAPI (both OAuth 1.0 HMAC-SHA1 signed) and pages (https, *.selravan.example).
package com.gallenia.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

public final class StandInServer {
    public static final int HTTP_PORT = 9000;
    public static final int HTTPS_PORT = 443;
    private static final String ALIAS = "stand-in";
    /** The running server is also kept here, so a copy of this class in another class loader can stop it. */
    private static final String PROPERTY = StandInServer.class.getName() + ".running";
    private static StandInServer running;

    private final String consumerKey;
    private final String consumerSecret;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // JSON answers
    private final Gson htmlGson = new Gson(); // escapes <, >, &, = and ' : safe inside a <script>
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger counter = new AtomicInteger(1000);

    // JGG state
    private volatile String latestVersion = "1.1.3";
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();      // accessToken -> Session
    private final Map<String, JsonObject> transactions = new ConcurrentHashMap<>();  // transactionId -> transaction
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> sdkConfigs = new ConcurrentHashMap<>();    // gameId -> GetSdkConfigsResult

    // Selravan state
    private volatile boolean maintenance;
    private volatile CountDownLatch versionHold = new CountDownLatch(0);
    private final AtomicInteger configFailures = new AtomicInteger();
    private final AtomicInteger stIssued = new AtomicInteger();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();         // user_id -> {user_id, nickname}
    private final Map<String, String> loginTokens = new ConcurrentHashMap<>();       // auto_login_token -> user_id
    private final Map<String, JsonObject> payments = new ConcurrentHashMap<>();      // payment_id -> payment
    private final Set<String> paymentsPaid = ConcurrentHashMap.newKeySet();

    /** A request that ends in an error answer: {"message":..} for JGG, {"error_message":..} for Selravan. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Reply(int status, String type, String body) {}

    /**
     * Answers with the status line "HTTP/1.1 1000", which OkHttp rejects with a ProtocolException (an
     * IOException) and, unlike a dropped connection, never retries by itself on a pooled connection.
     */
    private static final Reply FAIL_CONNECTION = new Reply(1000, "text/plain", "");

    public static synchronized StandInServer start(String consumerKey, String consumerSecret) {
        if (running != null) {
            return running;
        }
        Object other = System.getProperties().get(PROPERTY);
        if (other != null) { // started by this class in another class loader (another Robolectric sandbox)
            try {
                other.getClass().getMethod("stop").invoke(other);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot stop the other stand-in server", e);
            }
        }
        try {
            running = new StandInServer(consumerKey, consumerSecret);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.getProperties().put(PROPERTY, running);
        return running;
    }

    private StandInServer(String consumerKey, String consumerSecret) throws Exception {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 50);
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        } catch (Exception e) {
            http.stop(0); // frees port 9000 again
            pool.shutdownNow();
            throw e;
        }
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
        }
        // The servers' dispatcher threads take the daemon flag of the thread that starts them.
        RuntimeException[] failure = new RuntimeException[1];
        Thread starter = new Thread(() -> {
            try {
                http.start();
                https.start();
            } catch (RuntimeException e) {
                failure[0] = e;
            }
        }, "stand-in-start");
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    public synchronized void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
        System.getProperties().remove(PROPERTY, this);
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    // ----- test hooks -----

    public void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** The live, mutable SDK config of a game (a default one is made for a new game id). */
    public JsonObject sdkConfig(String gameId) {
        return sdkConfig(gameId, "web-sandbox.alpha-domain.example");
    }

    public void setPaid(String transactionId) {
        paid.add(transactionId);
        JsonObject t = transactions.get(transactionId);
        if (t != null) {
            synchronized (t) {
                if ("Created".equals(t.get("status").getAsString())) {
                    t.addProperty("status", "Paid");
                }
            }
        }
    }

    /** The game URL is answered only after releaseVersionReplies (or 5 s), as over a stalled network. */
    public void holdVersionReplies() {
        versionHold = new CountDownLatch(1);
    }

    public void releaseVersionReplies() {
        versionHold.countDown();
    }

    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** The next n requests for /v1/config get a broken answer: each makes OkHttp throw a ProtocolException (an IOException). */
    public void failNextConfigRequests(int n) {
        configFailures.set(n);
    }

    public int stIssued() {
        return stIssued.get();
    }

    public void setPaymentPaid(String paymentId) {
        paymentsPaid.add(paymentId);
    }

    // ----- dispatch -----

    private void handle(HttpExchange ex) {
        try {
            String authority = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
            String host = authority.replaceFirst(":\\d+$", "");
            boolean selravan = host.endsWith(".selravan.example");
            Reply reply;
            try {
                if (host.startsWith("center.")) {
                    reply = center(ex, authority);
                } else if (selravan) {
                    reply = selravan(ex, authority, host);
                } else {
                    reply = jgg(ex, host);
                }
            } catch (Fail f) {
                reply = error(f.status, selravan ? "error_message" : "message", f.getMessage());
            } catch (RuntimeException e) {
                reply = error(500, selravan ? "error_message" : "message", String.valueOf(e));
            }
            byte[] body = reply.body().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type());
            boolean noBody = body.length == 0 || reply.status() == 204 || reply.status() == 304
                    || ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(reply.status(), noBody ? -1 : body.length);
            if (!noBody) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            System.err.println("stand-in: " + e);
        } finally {
            ex.close();
        }
    }

    // ----- 1. version server -----

    private Reply center(HttpExchange ex, String authority) throws InterruptedException {
        String path = trimSlash(ex.getRequestURI().getPath());
        requireMethod(ex, "GET");
        if (path.matches("/0/0/6666/\\w+")) {
            String pid = path.substring(path.lastIndexOf('/') + 1);
            versionHold.await(5, TimeUnit.SECONDS);
            return json(200, obj("data", "http://" + authority + "/client/?p=" + pid));
        }
        if (path.equals("/client")) {
            return page("Game client", "Game client for p=" + query(ex).get("p"), null);
        }
        throw new Fail(404, "not found: " + path);
    }

    // ----- 2. and 3. JGG API and web pages -----

    private Reply jgg(HttpExchange ex, String host) {
        String path = ex.getRequestURI().getPath();
        for (String prefix : new String[] {"/prod", "/sandbox", "/dev"}) {
            if (path.equals(prefix) || path.startsWith(prefix + "/")) {
                path = path.substring(prefix.length());
                break;
            }
        }
        path = trimSlash(path);
        Map<String, String> q = query(ex);
        String method = ex.getRequestMethod();
        if (path.startsWith("/getSdkConfigs/")) {
            requireMethod(ex, "GET");
            auth(ex);
            JsonObject config = sdkConfig(path.substring("/getSdkConfigs/".length()), webHostFor(host));
            synchronized (config) {
                return json(200, config);
            }
        }
        switch (path) {
            case "/game/version-check":
                if (!method.equals("POST")) {
                    throw new Fail(405, "use POST");
                }
                return versionCheck(body(ex));
            case "/game/keep-online-status":
                requireMethod(ex, "POST");
                return keepOnline(body(ex));
            case "/transaction/create":
            case "/transaction/createZ":
                requireMethod(ex, "POST");
                return createTransaction(auth(ex), body(ex));
            case "/transaction/confirmRewardTransaction":
                requireMethod(ex, "POST");
                auth(ex);
                return confirmReward(body(ex));
            case "/getTransactionStatus": {
                requireMethod(ex, "GET");
                JsonObject t = transaction(required(q.get("transactionId"), "transactionId"));
                synchronized (t) {
                    return json(200, obj("transactionId", t.get("transactionId").getAsString(),
                            "status", t.get("status").getAsString()));
                }
            }
            case "/debug/debugPostEcho":
                requireMethod(ex, "POST");
                return new Reply(200, "application/json; charset=utf-8", new String(readBody(ex), UTF_8));
            case "/debug/debugGetEcho": {
                requireMethod(ex, "GET");
                JsonObject echo = new JsonObject();
                q.forEach(echo::addProperty);
                int status = 200;
                try {
                    status = Math.max(200, Math.min(599, Integer.parseInt(q.getOrDefault("statusCode", "200"))));
                } catch (NumberFormatException ignored) {
                    // keep 200
                }
                return json(status, echo);
            }
            case "/login":
                requireMethod(ex, "GET");
                return loginPage(q);
            case "/confirm-purchase":
            case "/sdk-callback":
                requireMethod(ex, "GET");
                return purchasePage(q, path.equals("/sdk-callback") && "1".equals(q.get("showReturnBtn")));
            case "/game-support":
            case "/game-support2":
            case "/chat":
            case "/notice":
            case "/apk":
            case "/react-detect-device-test":
                requireMethod(ex, "GET");
                return page(path.substring(1), "Page " + path.substring(1) + " of game " + q.get("gameId"), null);
            default:
                throw new Fail(404, "not found: " + path);
        }
    }

    private Reply versionCheck(JsonObject req) {
        String version = required(str(req, "versionCode"), "versionCode");
        boolean older = compareVersions(version, latestVersion) < 0;
        JsonObject res = new JsonObject();
        res.addProperty("requireUpdate", older);
        res.addProperty("updateUrl", "https://store.example/apps/details?id=jgg-game-" + str(req, "gameId"));
        return json(200, res);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private Reply keepOnline(JsonObject req) {
        JsonObject s = liveSession(str(req, "accessToken"));
        String gameId = str(req, "gameId");
        if (s == null || (gameId != null && !gameId.equals(s.get("gameId").getAsString()))) {
            throw new Fail(401, "session not found or expired");
        }
        synchronized (s) {
            s.addProperty("expireAt", Instant.now().plus(7, ChronoUnit.DAYS).toString());
            return json(200, s);
        }
    }

    private JsonObject liveSession(String token) {
        JsonObject s = token == null ? null : sessions.get(token);
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return Instant.parse(s.get("expireAt").getAsString()).isAfter(Instant.now()) ? s : null;
        }
    }

    private JsonObject auth(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        JsonObject s = liveSession(token);
        if (s == null) {
            throw new Fail(401, "invalid access token");
        }
        return s;
    }

    private Reply createTransaction(JsonObject session, JsonObject req) {
        JsonArray products = req.has("products") && req.get("products").isJsonArray()
                ? req.getAsJsonArray("products") : new JsonArray();
        if (products.isEmpty()) {
            throw new Fail(400, "no products");
        }
        boolean free = true;
        for (JsonElement p : products) {
            JsonElement price = p.isJsonObject() ? p.getAsJsonObject().get("unitPrice") : null;
            if (price == null || !price.isJsonPrimitive() || price.getAsDouble() < 0) {
                throw new Fail(400, "invalid product: " + p);
            }
            free &= price.getAsDouble() == 0;
        }
        String id = "tx" + counter.incrementAndGet() + token(4);
        JsonObject t = obj("transactionId", id, "status", free ? "Rewarded" : "Created",
                "gameId", session.get("gameId").getAsString(), "userId", session.get("userId").getAsString());
        t.add("request", req);
        transactions.put(id, t);
        return json(200, obj("transactionId", id, "status", t.get("status").getAsString()));
    }

    private Reply confirmReward(JsonObject req) {
        String id = required(str(req, "transactionId"), "transactionId");
        JsonObject t = transaction(id);
        if (!md5(id + "jggsdk").equals(str(req, "token"))) {
            throw new Fail(400, "invalid reward token");
        }
        synchronized (t) {
            String status = t.get("status").getAsString();
            if (!status.equals("Rewarded")) {
                throw new Fail(400, "transaction is " + status + ", not Rewarded");
            }
            t.addProperty("status", "Completed");
        }
        JsonObject res = new JsonObject();
        res.addProperty("success", true);
        res.addProperty("transactionId", id);
        res.addProperty("status", "Completed");
        res.addProperty("message", "reward confirmed");
        return json(200, res);
    }

    private JsonObject transaction(String id) {
        JsonObject t = transactions.get(id);
        if (t == null) {
            throw new Fail(404, "unknown transaction " + id);
        }
        return t;
    }

    private Reply loginPage(Map<String, String> q) {
        String gameId = q.get("gameId");
        if (gameId == null || gameId.isEmpty()) {
            return page("Login", "Sign in: no game given", null);
        }
        JsonObject s = liveSession(q.get("accessToken"));
        if (s == null || !gameId.equals(s.get("gameId").getAsString())) {
            int n = counter.incrementAndGet();
            Instant now = Instant.now();
            s = new JsonObject();
            s.addProperty("accessToken", token(16));
            s.addProperty("createdAt", now.toString());
            s.addProperty("expireAt", now.plus(7, ChronoUnit.DAYS).toString());
            s.addProperty("gameId", gameId);
            s.addProperty("nickname", "Player" + n);
            s.addProperty("userId", "u" + n);
            s.addProperty("isQuickSignUp", false);
            sessions.put(s.get("accessToken").getAsString(), s);
        }
        synchronized (s) {
            return page("Login", "Signed in as " + s.get("nickname").getAsString(), gson.toJson(s));
        }
    }

    private Reply purchasePage(Map<String, String> q, boolean returnButton) {
        String id = q.get("transactionId");
        JsonObject t = id == null ? null : transactions.get(id);
        JsonObject res = new JsonObject();
        boolean isPaid = id != null && paid.contains(id);
        res.addProperty("success", isPaid);
        res.addProperty("transactionId", id);
        res.addProperty("status", isPaid ? "Paid" : t == null ? "Unknown" : "Unpaid");
        res.addProperty("message", isPaid ? "payment completed"
                : t == null ? "unknown transaction" : "payment not completed");
        String extra = returnButton ? "<button type=\"button\" id=\"return\">Return to game</button>" : "";
        return page("Purchase", "Transaction " + id, extra, gson.toJson(res));
    }

    private JsonObject sdkConfig(String gameId, String webHost) {
        return sdkConfigs.computeIfAbsent(gameId, g -> {
            String web = "https://" + webHost;
            JsonObject c = new JsonObject();
            JsonObject ball = new JsonObject();
            ball.addProperty("android", true);
            ball.addProperty("ios", true);
            c.add("showSdkBtn", ball);
            c.addProperty("chatMessage", 0);
            c.add("chatLinks", link(web + "/chat", true));
            c.addProperty("noticeMessage", 0);
            c.add("noticeLinks", link(web + "/notice", true));
            c.add("apkDownload", link(web + "/apk", false));
            c.addProperty("chatSleep", 30);
            c.addProperty("customerType", 1);
            JsonObject service = link(web + "/game-support", true);
            service.addProperty("customerType", 1);
            c.add("customerService", service);
            JsonArray isShow = new JsonArray();
            for (int i = 0; i < 7; i++) {
                isShow.add(1);
            }
            c.add("isShow", isShow);
            return c;
        });
    }

    private static JsonObject link(String url, boolean inApp) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("inApp", inApp);
        return o;
    }

    /** api[-env].x-domain.example -> web[-env].x-domain.example, gateway-env.api-edge -> cdn-env.content-edge. */
    private static String webHostFor(String apiHost) {
        if (apiHost.startsWith("gateway-")) {
            return apiHost.replace("gateway-", "cdn-").replace(".api-edge.", ".content-edge.");
        }
        return apiHost.startsWith("api") ? "web" + apiHost.substring(3) : apiHost;
    }

    // ----- 4. Selravan platform -----

    private Reply selravan(HttpExchange ex, String authority, String host) {
        String service = host.substring(0, host.indexOf('.'));
        int dash = service.indexOf('-');
        String env = dash < 0 ? "" : service.substring(dash);
        String kind = dash < 0 ? service : service.substring(0, dash);
        String path = trimSlash(ex.getRequestURI().getRawPath().replace("%40", "@").replace("%2F", "/"));
        Map<String, String> q = query(ex);
        if (kind.equals("pages")) {
            requireMethod(ex, "GET");
            if (path.equals("/signin")) {
                if (q.get("app_id") == null) {
                    throw new Fail(400, "app_id required");
                }
                String userId = newSelravanUser();
                String token = token(16);
                loginTokens.put(token, userId);
                return page("Sign in", "Signed in as " + users.get(userId).get("nickname").getAsString(),
                        token);
            }
            if (path.equals("/payment")) {
                String id = q.get("payment_id");
                JsonObject res = obj("payment_id", id);
                if (id == null || !payments.containsKey(id)) {
                    res.addProperty("status", "error");
                    res.addProperty("message", "unknown payment");
                } else {
                    res.addProperty("status", paymentsPaid.contains(id) ? "complete" : "cancel");
                }
                return page("Payment", "Payment " + id, gson.toJson(res));
            }
            throw new Fail(404, "not found: " + path);
        }
        if (kind.equals("mobileapi") && path.equals("/v1/config") && configFailures.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            return FAIL_CONNECTION;
        }
        verifySignature(ex, authority);
        String route = kind + " " + ex.getRequestMethod() + " " + path;
        switch (route) {
            case "mobileapi GET /v1/config": {
                String appId = required(q.get("app_id"), "app_id");
                JsonObject res = new JsonObject();
                res.addProperty("maintenance", maintenance);
                res.add("maintenance_config", obj("title", "Maintenance",
                        "message", "The game is under maintenance. Please try again later."));
                JsonObject version = new JsonObject();
                version.addProperty("latest_version_code", 1);
                version.addProperty("update_url", "https://pages" + env + ".selravan.example/update?app_id=" + appId);
                res.add("version_config", version);
                return json(200, res);
            }
            case "mobileapi POST /v1/user/st": {
                required(str(body(ex), "app_id"), "app_id");
                stIssued.incrementAndGet();
                return json(200, obj("st", token(16)));
            }
            case "mobileapi POST /v1/login": {
                JsonObject req = body(ex);
                required(str(req, "app_id"), "app_id");
                String token = str(req, "auto_login_token");
                String userId = token == null ? null : loginTokens.remove(token);
                if (userId == null) {
                    throw new Fail(401, "invalid token");
                }
                String next = token(16);
                loginTokens.put(next, userId);
                JsonObject user = users.get(userId);
                return json(200, obj("user_id", userId, "nickname", user.get("nickname").getAsString(),
                        "auto_login_token", next));
            }
            case "osapi POST /rest/payment/@me/@self/@app": {
                String userId = q.get("xoauth_requestor_id");
                if (userId == null || !users.containsKey(userId)) {
                    throw new Fail(401, "unknown user");
                }
                JsonObject req = body(ex);
                if (!req.has("payment_items") || !req.get("payment_items").isJsonArray()
                        || req.getAsJsonArray("payment_items").isEmpty()) {
                    throw new Fail(400, "payment_items required");
                }
                String id = "pay" + counter.incrementAndGet() + token(4);
                JsonObject payment = obj("payment_id", id, "user_id", userId);
                payment.add("request", req);
                payments.put(id, payment);
                JsonObject entry = obj("payment_id", id, "transaction_url",
                        "https://pages" + env + ".selravan.example/payment?payment_id=" + id);
                entry.addProperty("status", 1);
                JsonObject res = new JsonObject();
                res.add("entry", entry);
                return json(200, res);
            }
            default:
                throw new Fail(404, "not found: " + route);
        }
    }

    private String newSelravanUser() {
        int n = counter.incrementAndGet();
        String userId = "sv" + n;
        users.put(userId, obj("user_id", userId, "nickname", "Selravan" + n));
        return userId;
    }

    /** Two-legged OAuth 1.0 HMAC-SHA1, as signpost's AuthorizationHeaderSigningStrategy sends it. */
    private void verifySignature(HttpExchange ex, String authority) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            throw new Fail(401, "invalid signature");
        }
        Map<String, String> oauth = new LinkedHashMap<>();
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                String value = part.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                oauth.put(decode(part.substring(0, eq).trim()), decode(value));
            }
        }
        // oauth_timestamp and oauth_nonce are not checked here, though OAuth 1.0 lets a server
        // refuse a stale timestamp or a reused nonce.
        String signature = oauth.remove("oauth_signature");
        oauth.remove("realm");
        if (signature == null || !consumerKey.equals(oauth.get("oauth_consumer_key"))
                || !"HMAC-SHA1".equals(oauth.get("oauth_signature_method"))) {
            throw new Fail(401, "invalid signature");
        }
        List<String[]> params = new ArrayList<>();
        oauth.forEach((k, v) -> params.add(new String[] {encode(k), encode(v)}));
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.add(new String[] {encode(decode(eq < 0 ? pair : pair.substring(0, eq))),
                        encode(eq < 0 ? "" : decode(pair.substring(eq + 1)))});
            }
        }
        params.sort(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        StringBuilder normalized = new StringBuilder();
        for (String[] p : params) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
        }
        String base = "https://" + authority.replaceFirst(":443$", "");
        String rawPath = ex.getRequestURI().getRawPath();
        for (String path : new String[] {rawPath, rawPath.replace("%40", "@"), rawPath.replace("@", "%40")}) {
            String text = ex.getRequestMethod().toUpperCase() + "&" + encode(base + path) + "&" + encode(normalized.toString());
            if (MessageDigest.isEqual(hmacSha1(text).getBytes(UTF_8), signature.getBytes(UTF_8))) {
                return;
            }
        }
        throw new Fail(401, "invalid signature");
    }

    private String hmacSha1(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((encode(consumerSecret) + "&").getBytes(UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ----- helpers -----

    /** RFC 3986 percent-encoding, as OAuth wants it. */
    static String encode(String s) {
        return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // not percent-encoded after all (the JGG client encodes nothing)
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return q;
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static void requireMethod(HttpExchange ex, String method) {
        if (!ex.getRequestMethod().equals(method) && !(method.equals("GET") && ex.getRequestMethod().equals("HEAD"))) {
            throw new Fail(405, "use " + method);
        }
    }

    private static byte[] readBody(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new Fail(400, "cannot read body: " + e);
        }
    }

    private static JsonObject body(HttpExchange ex) {
        try {
            JsonElement e = JsonParser.parseString(new String(readBody(ex), UTF_8));
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // falls through to the error below
        }
        throw new Fail(400, "body must be a JSON object");
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String required(String value, String name) {
        if (value == null || value.isEmpty()) {
            throw new Fail(400, name + " required");
        }
        return value;
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body));
    }

    private Reply error(int status, String key, String message) {
        return json(status, obj(key, message));
    }

    /** An HTML page; with a result it has exactly one script, handing it back as a JSON string literal. */
    private Reply page(String title, String text, String result) {
        return page(title, text, "", result);
    }

    private Reply page(String title, String text, String extraHtml, String result) {
        String script = result == null ? "" : "<script>JGGSDK.callback(" + htmlGson.toJson(result) + ");</script>";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                + "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p>" + extraHtml + script + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ----- TLS: the stand-in certificate, served through Conscrypt -----

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore", "target/stand-in.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
        KeyStore store = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        PrivateKey key = (PrivateKey) store.getKey(ALIAS, password);
        java.security.cert.Certificate[] certs = store.getCertificateChain(ALIAS);
        if (key == null || certs == null) {
            throw new IllegalStateException("no key '" + ALIAS + "' in " + file);
        }
        X509Certificate[] chain = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
            chain[i] = (X509Certificate) certs[i];
        }
        KeyManager keyManager = new X509ExtendedKeyManager() {
            private String alias(String keyType) {
                return keyType == null || keyType.equalsIgnoreCase(key.getAlgorithm()) ? ALIAS : null;
            }

            @Override
            public String[] getServerAliases(String keyType, Principal[] issuers) {
                return alias(keyType) == null ? null : new String[] {ALIAS};
            }

            @Override
            public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return alias(keyType);
            }

            @Override
            public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
                return alias(keyType);
            }

            @Override
            public String[] getClientAliases(String keyType, Principal[] issuers) {
                return null;
            }

            @Override
            public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
                return null;
            }

            @Override
            public X509Certificate[] getCertificateChain(String alias) {
                return ALIAS.equals(alias) ? chain.clone() : null;
            }

            @Override
            public PrivateKey getPrivateKey(String alias) {
                return ALIAS.equals(alias) ? key : null;
            }
        };
        TrustManager noClients = new X509TrustManager() { // no client certificates are asked for or accepted
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("client certificates are not accepted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("not a client");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(new KeyManager[] {keyManager}, new TrustManager[] {noClients}, new SecureRandom());
        return context;
    }
}
