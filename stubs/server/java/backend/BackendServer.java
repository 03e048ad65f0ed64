/*
 * Stand-in for the app's back-end services, which are not rebuilt: the bike API
 * (ApiClient.BASE_URL), the member API (SDKApiClient.BASE_URL) and the system API
 * (SDKApiClient.BASE_SYSTEM_URL: versions, ads, activities, uploads, member feedback). One local
 * HTTP server (the JDK's com.sun.net.httpserver) serves them under /bike, /members and /system,
 * in the app's wire format: HTTP 200 with {success, statusCode, message, data}, errors as the
 * body's statusCode. It answers from state it keeps: the starting data in data.json beside this
 * class, and the members, sessions, verification codes, orders, payments and reports that the
 * app's requests create. Payments stay unpaid. Verification codes go to an outbox (outbox() and
 * target/backend-outbox.txt), as a mail or SMS gateway would send them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Lists of what the app sent, kept in state() under these names (see received). */
    private static final String[] KEPT = {"orders", "payments", "bills", "refunds", "faults",
            "feedbackRestrictions", "memberFeedbacks", "appeals", "abnormities", "rentalPhotos",
            "photoLikes", "sharedTrips", "tracks", "commands", "bindings", "stationsPosted",
            "seasonTicketOrders", "uploads"};
    private static final double NEARBY_METRES = 1000;
    private static final int PAGE = 10;
    private static boolean verbose;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final JsonObject db;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> veriCodes = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;
    private long clockOffset;

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static class Session {
        final Long memberId;
        boolean expired;

        Session(Long memberId) {
            this.memberId = memberId;
        }
    }

    private static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request: method, service ("bike", "members", "system"), path after it, query, body. */
    private static class Req {
        String method;
        String service;
        String path;
        String rawPath;
        Map<String, List<String>> query = new HashMap<>();
        String contentType;
        byte[] body;
        String sid;
        String querySid;
        boolean headerSid;

        String q(String key) {
            List<String> values = query.get(key.toLowerCase());
            return values == null ? null : values.get(0);
        }

        List<String> qAll(String key) {
            List<String> values = query.get(key.toLowerCase());
            return values == null ? Collections.<String>emptyList() : values;
        }

        double qd(String key) {
            String v = q(key);
            try {
                return v == null ? 0 : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JsonElement element() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : new JsonParser().parse(text);
        }

        JsonObject json() {
            JsonElement e = element();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    // ---- public API -------------------------------------------------------------------------

    /** Starts a server on a free local port. */
    public static BackendServer start() throws IOException {
        return start(0);
    }

    private static BackendServer shared;

    /** The one server of this JVM, started on first use, with the app's base URLs pointed at it. */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = start();
            shared.setSystemProperties();
        }
        return shared;
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL of one service: "bike", "members" or "system". */
    public String url(String service) {
        return base + "/" + service;
    }

    /** Points the app's base URLs at this server. */
    public void setSystemProperties() {
        System.setProperty("bike.api.url", url("bike"));
        System.setProperty("bike.members.url", url("members"));
        System.setProperty("bike.system.url", url("system"));
        System.setProperty("bike.share.url", url("bike"));
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last verification code sent to an account (e-mail address or mobile), or null. */
    public synchronized String lastVeriCode(String account) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            String[] line = outbox.get(i).split(" ");
            if (line[1].equalsIgnoreCase("to=" + account)) {
                return line[4].substring("code=".length());
            }
        }
        return null;
    }

    /** Every code sent: "time to=account kind=SMS|Email business=SignUp|PasswordRecovery code=123456". */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Every request served, as "METHOD /service/path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The live state: the starting data of data.json plus the lists named in KEPT. */
    public JsonObject state() {
        return db;
    }

    /** A live member record by account, or null. */
    public synchronized JsonObject member(String account) {
        return memberByAccount(account);
    }

    /** What the app sent of one kind, e.g. "faults", "uploads", "payments", "orders". */
    public synchronized JsonArray received(String kind) {
        return db.getAsJsonArray(kind);
    }

    /** The bytes of a file the app uploaded, by the URL the server gave for it. */
    public synchronized byte[] file(String url) {
        return files.get(url.substring(url.lastIndexOf('/') + 1));
    }

    /** The AES key of a Bluetooth bike, as the lock holds it; the order hands it to the rider. */
    public synchronized String bikeKey(String bikeCode) {
        JsonObject bike = bike(bikeCode);
        return bike == null ? null : s(bike, "bikeKey");
    }

    /** The MAC address of a Bluetooth bike's lock, as the back end keeps it. */
    public synchronized String lockAddress(String bikeCode) {
        JsonObject bike = bike(bikeCode);
        return bike == null ? null : s(bike, "macAddress");
    }

    /**
     * A lock tells the back end it opened or closed, as a Bluetooth lock reports after a ride command.
     * A lock closed by hand on a ride ends it: the order completes and is billed where the bike stands.
     */
    public synchronized void lockReport(String bikeCode, boolean opened) {
        JsonObject bike = bike(bikeCode);
        JsonObject order = bike == null ? null : openOrderOfBike(s(bike, "code"));
        if (order == null) {
            return;
        }
        if (opened) {
            unlock(order, bike);
        } else {
            lock(order, bike, 0, 0);
            if ("Confirmed".equals(s(order, "status"))) {
                close(order, memberById(l(order, "memberId")), bike, "Completed");
            }
        }
    }

    /** Moves the server's clock on, e.g. to make a ride last longer than its first billing unit. */
    public synchronized void advanceClock(long seconds) {
        clockOffset += seconds;
    }

    /** Marks a session expired: requests with it get 402 until the app renews it. */
    public synchronized void expireSession(String sessionId) {
        Session session = sessions.get(sessionId);
        if (session != null) {
            session.expired = true;
        }
    }

    /** Forgets a session: requests with it get 401, and renewing it gets 412. */
    public synchronized void dropSession(String sessionId) {
        sessions.remove(sessionId);
    }

    public static void main(String[] args) throws IOException {
        verbose = true;
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Back-end stand-in: " + server.url("bike") + " " + server.url("members") + " "
                + server.url("system"));
    }

    // ---- server -----------------------------------------------------------------------------

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        base = "http://127.0.0.1:" + port();
        String data = new String(readAll(BackendServer.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8);
        db = new JsonParser().parse(data.replace("${server}", base)).getAsJsonObject();
        for (String kind : KEPT) {
            db.add(kind, new JsonArray());
        }
        routes();
    }

    private void on(String method, String path, Handler handler) {
        routes.put(method + " " + path.toLowerCase(), handler);
    }

    private void routes() {
        // member API
        on("POST", "/members/Members/SignedIn", this::signIn);
        on("POST", "/members/Members", this::register);
        on("POST", "/members/Me/SignedOut", this::signOut);
        on("GET", "/members/MemberCredentials", r -> memberByAccount(r.q("code")) != null);
        on("POST", "/members/VeriCodes", this::sendVeriCode);
        on("GET", "/members/VeriCodes", this::checkVeriCode);
        on("POST", "/members/PasswordRecoveries", this::recoverPassword);
        on("PUT", "/members/Me/Password", this::changePassword);
        on("PUT", "/members/Me/Profile", this::putProfile);
        on("GET", "/members/Me/Profile", r -> profile(me(r)));
        // system API
        on("GET", "/system/AdGroups", this::adGroups);
        on("GET", "/system/ads", this::ads);
        on("GET", "/system/Versions/Latest", r -> db.get("version"));
        on("GET", "/system/Activities", r -> page(db.getAsJsonArray("activities"), r));
        on("POST", "/system/MemberFeedbacks", r -> out(keep("memberFeedbacks", r.json(), optMe(r))));
        on("POST", "/system/MemberFiles", this::upload);
        on("GET", "/system/Articles", this::systemArticles);
        on("GET", "/system/Messages/Stats", this::messageStats);
        // bike API
        on("GET", "/bike/appsettings", r -> db.get("appSettings"));
        on("GET", "/bike/resources", this::resources);
        on("GET", "/bike/me", r -> userInfo(me(r)));
        on("PUT", "/bike/me", this::putUserInfo);
        on("POST", "/bike/me", this::bindAgent);
        on("GET", "/bike/bikes", this::bikes);
        on("PUT", "/bike/bikes", r -> bikeOut(bike(s(r.json(), "code")), optMe(r)));
        on("POST", "/bike/bikes/command", this::bikeCommand);
        on("GET", "/bike/me/orders", this::orders);
        on("POST", "/bike/me/orders", this::postOrder);
        on("PUT", "/bike/me/orders", this::putOrder);
        on("PUT", "/bike/me/orders/trips", this::track);
        on("GET", "/bike/me/account/transactions", this::transactions);
        on("POST", "/bike/me/payments", this::postPayment);
        on("GET", "/bike/me/payments", r -> out(settle(find("payments", r.q("id"), me(r)))));
        on("POST", "/bike/bills", this::postBill);
        on("GET", "/bike/bills", r -> out(settle(find("bills", r.q("id"), me(r)))));
        on("POST", "/bike/me/account/refund", this::refund);
        on("GET", "/bike/seasonTickets", r -> page(db.getAsJsonArray("seasonTickets"), r));
        on("POST", "/bike/seasonTickets/orders", this::buySeasonTicket);
        on("GET", "/bike/feedbackCategories", this::feedbackCategories);
        on("POST", "/bike/me/faults", r -> out(keep("faults", r.json(), me(r))));
        on("POST", "/bike/me/feedbackRestrictions", r -> out(keep("feedbackRestrictions", r.json(), me(r))));
        on("POST", "/bike/me/appeals", r -> out(keep("appeals", r.json(), me(r))));
        on("POST", "/bike/me/abnormities", r -> out(keep("abnormities", r.json(), me(r))));
        on("PUT", "/bike/me/sharedtrip", r -> out(keep("sharedTrips", r.json(), me(r))));
        on("POST", "/bike/me/rentalPhotos", this::rentalPhoto);
        on("POST", "/bike/rentalPhotoLikes", r -> out(keep("photoLikes", r.json(), me(r))));
        on("GET", "/bike/me/messages", this::messages);
        on("PUT", "/bike/me/messages", this::readMessages);
        on("GET", "/bike/me/coupons", this::coupons);
        on("GET", "/bike/bikestations", this::stations);
        on("POST", "/bike/bikestations", r -> out(keep("stationsPosted", r.json(), optMe(r))));
        on("GET", "/bike/forbiddenAreas", r -> page(db.getAsJsonArray("forbiddenAreas"), r));
        on("GET", "/bike/businessScopes", this::businessScopes);
        on("GET", "/bike/rentalBillingRules", this::billingRules);
        on("GET", "/bike/depositCards", r -> page(db.getAsJsonArray("depositCards"), r));
        on("GET", "/bike/articles", this::articles);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object result;
        try {
            Req r = request(ex);
            synchronized (this) {
                requests.add(r.method + " " + ex.getRequestURI());
                if (verbose) {
                    System.out.println("backend: " + r.method + " " + ex.getRequestURI());
                }
                expirePendingOrders();
                result = route(r);
            }
            if (!(result instanceof Raw)) {
                result = envelope(200, "", result);
            }
        } catch (ApiError e) {
            result = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            result = envelope(500, String.valueOf(e), null);
        }
        Raw raw = result instanceof Raw ? (Raw) result
                : new Raw("application/json; charset=utf-8", GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(200, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.bytes);
        }
    }

    private Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        r.rawPath = path;
        r.path = path.toLowerCase();
        int second = path.indexOf('/', 1);
        r.service = (second < 0 ? path.substring(1) : path.substring(1, second)).toLowerCase();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase();
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                if (!r.query.containsKey(key)) {
                    r.query.put(key, new ArrayList<String>());
                }
                r.query.get(key).add(value);
            }
        }
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        r.body = readAll(ex.getRequestBody());
        String header = ex.getRequestHeaders().getFirst("SessionId");
        r.headerSid = header != null && !header.isEmpty();
        r.querySid = r.q("sessionId") == null || r.q("sessionId").isEmpty() || "null".equals(r.q("sessionId"))
                ? null : r.q("sessionId");
        r.sid = r.headerSid ? header : r.querySid;
        return r;
    }

    private Object route(Req r) throws IOException {
        Handler handler = routes.get(r.method + " " + r.path);
        if (handler != null) {
            return handler.handle(r);
        }
        if ("GET".equals(r.method) && r.path.endsWith(".html")) {
            return htmlPage(r);
        }
        if ("GET".equals(r.method) && r.path.startsWith("/" + r.service + "/files/")) {
            return fileOut(r.rawPath.substring(r.rawPath.lastIndexOf('/') + 1));
        }
        throw new ApiError(404, "No such endpoint: " + r.method + " " + r.rawPath);
    }

    private static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code == 200);
        o.addProperty("statusCode", code);
        o.addProperty("message", message == null ? "" : message);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return o;
    }

    // ---- members and sessions ---------------------------------------------------------------

    private JsonObject memberByAccount(String account) {
        for (JsonElement e : db.getAsJsonArray("members")) {
            if (account != null && account.equalsIgnoreCase(s(e.getAsJsonObject(), "account"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject memberById(Long id) {
        for (JsonElement e : db.getAsJsonArray("members")) {
            if (id != null && id == e.getAsJsonObject().get("id").getAsLong()) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in member of a request; 401/402 only to a request that sent a SessionId header. */
    private JsonObject me(Req r) {
        Session session = session(r);
        if (session == null && r.sid != null && r.headerSid) {
            throw new ApiError(401, "The session is unknown");
        }
        if (session != null && session.expired) {
            throw new ApiError(r.headerSid ? 402 : 403, "The session has expired");
        }
        JsonObject member = session == null ? null : memberById(session.memberId);
        if (member == null) {
            throw new ApiError(403, "Please sign in");
        }
        return member;
    }

    /**
     * The session of the SessionId header, else of the sessionId parameter. A re-sent request keeps
     * its old header while its parameter is brought up to date, so a live parameter wins over a
     * stale header.
     */
    private Session session(Req r) {
        Session session = r.sid == null ? null : sessions.get(r.sid);
        Session fromQuery = r.querySid == null ? null : sessions.get(r.querySid);
        return (session == null || session.expired) && fromQuery != null && !fromQuery.expired ? fromQuery : session;
    }

    private JsonObject optMe(Req r) {
        Session session = session(r);
        return session == null || session.expired ? null : memberById(session.memberId);
    }

    private String openSession(Long memberId) {
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
        sessions.put(sid, new Session(memberId));
        return sid;
    }

    private JsonObject signInData(String sid, JsonObject m, JsonElement device) {
        JsonObject member = obj("id", m == null ? 0 : l(m, "id"), "deviceDetailId", 0, "device", device,
                "application", "GlobalBike", "ip", "127.0.0.1", "isVerified", m != null, "isDeleted", false,
                "createdAt", m == null ? now() : s(m, "createdAt"), "lastModifiedAt", now(),
                "profile", m == null ? null : profile(m));
        return obj("sessionId", sid, "member", member);
    }

    private JsonObject profile(JsonObject m) {
        String account = s(m, "account");
        boolean email = account.contains("@");
        return obj("memberId", l(m, "id"), "name", s(m, "realName"), "nickname", s(m, "nickName"),
                "mobile", email ? null : account, "email", email ? account : null, "portrait", s(m, "portraitUrl"),
                "identityCard", s(m, "idCardNo"), "createdAt", s(m, "createdAt"), "lastModifiedAt", now());
    }

    private Object signIn(Req r) {
        JsonObject b = r.json();
        String kind = s(b, "kind");
        if ("SignIn".equals(kind)) {
            JsonObject credential = b.has("credential") ? b.getAsJsonObject("credential") : new JsonObject();
            JsonObject m = memberByAccount(s(credential, "code"));
            if (m == null) {
                throw new ApiError(423, "No member has this account");
            }
            if (!s(m, "password").equals(s(credential, "password"))) {
                throw new ApiError(424, "The password is incorrect");
            }
            return signInData(openSession(l(m, "id")), m, b.get("device"));
        }
        if ("AnonymousSignIn".equals(kind)) {
            return signInData(openSession(null), null, b.get("device"));
        }
        if ("Renew".equals(kind)) {
            // The session keeps its id, so requests already carrying it stay valid.
            Session session = sessions.get(s(b, "sessionId"));
            if (session == null) {
                throw new ApiError(412, "The session cannot be renewed");
            }
            session.expired = false;
            return signInData(s(b, "sessionId"), memberById(session.memberId), b.get("device"));
        }
        throw new ApiError(400, "Unknown sign-in kind");
    }

    private Object register(Req r) {
        JsonObject b = r.json();
        JsonObject credential = b.has("credential") ? b.getAsJsonObject("credential") : new JsonObject();
        String account = s(credential, "code");
        String password = s(credential, "password");
        if (account == null || password == null) {
            throw new ApiError(400, "Account and password are required");
        }
        if (memberByAccount(account) != null) {
            throw new ApiError(400, "This account is already registered");
        }
        takeVeriCode(account, "SignUp", s(b, "veriCode"));
        JsonObject m = db.getAsJsonObject("newMember").deepCopy();
        long id = 1;
        for (JsonElement e : db.getAsJsonArray("members")) {
            id = Math.max(id, l(e.getAsJsonObject(), "id") + 1);
        }
        m.addProperty("id", id);
        m.addProperty("account", account);
        m.addProperty("password", password);
        m.addProperty("nickName", account.contains("@") ? account.substring(0, account.indexOf('@')) : account);
        m.addProperty("createdAt", now());
        db.getAsJsonArray("members").add(m);
        return signInData(openSession(id), m, b.get("device"));
    }

    private Object signOut(Req r) {
        if (r.sid == null || sessions.remove(r.sid) == null) {
            throw new ApiError(425, "There is no session to sign out");
        }
        return null;
    }

    private Object sendVeriCode(Req r) throws IOException {
        JsonObject b = r.json();
        String kind = s(b, "kind");
        String account = "Email".equals(kind) ? s(b, "email") : s(b, "mobile");
        if (account == null || account.isEmpty()) {
            throw new ApiError(400, "No address to send the code to");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        veriCodes.put(account.toLowerCase() + "|" + s(b, "businessKind"), code);
        String line = now() + " to=" + account + " kind=" + kind + " business=" + s(b, "businessKind") + " code=" + code;
        outbox.add(line);
        File file = new File("target", "backend-outbox.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        }
        return null;
    }

    private Object checkVeriCode(Req r) {
        String account = r.q("email") != null ? r.q("email") : r.q("mobile");
        String code = veriCodes.get(String.valueOf(account).toLowerCase() + "|" + r.q("businessKind"));
        if (code == null || !code.equals(r.q("veriCode"))) {
            throw new ApiError(435, "The verification code is wrong");
        }
        return null;
    }

    private void takeVeriCode(String account, String business, String given) {
        String key = account.toLowerCase() + "|" + business;
        if (given == null || !given.equals(veriCodes.get(key))) {
            throw new ApiError(435, "The verification code is wrong");
        }
        veriCodes.remove(key);
    }

    private Object recoverPassword(Req r) {
        JsonObject b = r.json();
        JsonObject m = memberByAccount(s(b, "code"));
        if (m == null) {
            throw new ApiError(423, "No member has this account");
        }
        takeVeriCode(s(b, "code"), "PasswordRecovery", s(b, "veriCode"));
        m.addProperty("password", s(b, "newPassword"));
        return null;
    }

    private Object changePassword(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        if (!s(m, "password").equals(s(b, "password"))) {
            throw new ApiError(424, "The old password is incorrect");
        }
        m.addProperty("password", s(b, "newPassword"));
        return null;
    }

    private Object putProfile(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        if (s(b, "nickname") != null && s(b, "nickname").trim().isEmpty()) {
            throw new ApiError(400, "The nickname is empty");
        }
        copy(b, "nickname", m, "nickName");
        copy(b, "portrait", m, "portraitUrl");
        copy(b, "name", m, "realName");
        return profile(m);
    }

    // ---- user info --------------------------------------------------------------------------

    private Object userInfo(JsonObject m) {
        double distance = 0;
        long seconds = 0;
        for (JsonObject o : ordersOf(m)) {
            if ("Completed".equals(s(o, "status"))) {
                for (JsonElement t : o.getAsJsonArray("trips")) {
                    distance += d(t.getAsJsonObject(), "distance");
                }
                if (s(o, "startedAt") != null) {
                    seconds += Instant.parse(s(o, "startedAt")).until(Instant.parse(s(o, "closedAt")), ChronoUnit.SECONDS);
                }
            }
        }
        int unused = 0;
        for (JsonElement c : m.getAsJsonArray("coupons")) {
            unused += "Unused".equals(s(c.getAsJsonObject(), "status")) ? 1 : 0;
        }
        String expiry = s(m, "seasonTicketExpiry");
        long countDown = expiry == null ? 0 : Math.max(0, clock().until(Instant.parse(expiry), ChronoUnit.SECONDS));
        return obj("id", String.valueOf(l(m, "id")), "nickName", s(m, "nickName"), "portraitUrl", s(m, "portraitUrl"),
                "freeDuration", num(d(m, "freeDuration")), "freeDurationToday", num(d(m, "freeDurationToday")),
                "distanceRode", num(Math.round(distance)), "durationRode", num(seconds / 60),
                "couponsCount", unused, "hasForegiftRecord", m.get("hasForegiftRecord").getAsBoolean(),
                "foregiftStatus", s(m, "foregiftStatus"), "creditAmount", num(d(m, "creditAmount")),
                "creditPoint", num(d(m, "creditPoint")), "credentialCode", s(m, "idCardNo"),
                "seasonTicketCountDown", countDown, "seasonTicketExpiry", expiry,
                "parkingFineCount", (int) d(m, "parkingFineCount"),
                "depositAccount", obj("availableAmount", d(m, "balance"), "isLocked", m.has("depositLocked") && m.get("depositLocked").getAsBoolean()),
                "foregiftAccount", obj("availableAmount", d(m, "foregift"), "isLocked", m.has("foregiftLocked") && m.get("foregiftLocked").getAsBoolean()));
    }

    private Object putUserInfo(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        copy(b, "idCardNo", m, "idCardNo");
        copy(b, "IdKind", m, "idKind");
        copy(b, "realName", m, "realName");
        copy(b, "photoUrl", m, "idPhotoUrl");
        if (s(b, "nickName") != null && !s(b, "nickName").isEmpty()) {
            m.addProperty("nickName", s(b, "nickName"));
        }
        return userInfo(m);
    }

    private Object bindAgent(Req r) {
        JsonObject m = me(r);
        m.addProperty("agent", s(r.json(), "agent"));
        return out(keep("bindings", r.json(), m));
    }

    // ---- bikes, stations, areas -------------------------------------------------------------

    private JsonObject bike(String codeOrId) {
        for (JsonElement e : db.getAsJsonArray("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            if (codeOrId != null && (codeOrId.equals(s(bike, "code")) || codeOrId.equals(s(bike, "id")))) {
                return bike;
            }
        }
        return null;
    }

    private JsonObject bikeOut(JsonObject bike, JsonObject me) {
        if (bike == null) {
            throw new ApiError(474, "No bike has this code");
        }
        JsonObject o = bike.deepCopy();
        o.remove("bikeKey");
        if (me != null && s(bike, "photoId") != null) {
            for (JsonElement like : db.getAsJsonArray("photoLikes")) {
                if (s(bike, "photoId").equals(s(like.getAsJsonObject(), "photoId"))
                        && l(me, "id") == l(like.getAsJsonObject(), "memberId")) {
                    o.addProperty("likedByMe", true);
                }
            }
        }
        return o;
    }

    private Object bikes(Req r) {
        JsonObject me = optMe(r);
        List<String> codes = new ArrayList<>();
        for (String key : new String[]{"bikeCode", "bikeId", "bikeCodes"}) {
            for (String v : r.qAll(key)) {
                codes.add(v);
            }
        }
        String lockCodes = "," + (r.q("lockCodes") == null ? "" : r.q("lockCodes")) + ",";
        final double lat = r.qd("latitude");
        final double lng = r.qd("longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("bikes")) {
            JsonObject bike = e.getAsJsonObject();
            boolean asked = codes.contains(s(bike, "code")) || codes.contains(s(bike, "id"))
                    || (s(bike, "lockCode") != null && !s(bike, "lockCode").isEmpty()
                    && lockCodes.contains("," + s(bike, "lockCode") + ","));
            if (asked || (codes.isEmpty() && lockCodes.length() == 2 && (lat == 0 && lng == 0
                    || openOrderOfBike(s(bike, "code")) == null
                    && metres(lat, lng, d(bike, "latitude"), d(bike, "longitude")) <= NEARBY_METRES))) {
                found.add(bike);
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(metres(lat, lng, d(a, "latitude"), d(a, "longitude")),
                metres(lat, lng, d(b, "latitude"), d(b, "longitude"))));
        JsonArray items = new JsonArray();
        for (JsonObject bike : found) {
            items.add(bikeOut(bike, me));
        }
        return obj("count", items.size(), "items", items);
    }

    private Object stations(Req r) {
        final double lat = r.qd("latitude");
        final double lng = r.qd("longitude");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("stations")) {
            found.add(e.getAsJsonObject());
        }
        Collections.sort(found, (a, b) -> Double.compare(metres(lat, lng, d(a, "gLatitude"), d(a, "gLongitude")),
                metres(lat, lng, d(b, "gLatitude"), d(b, "gLongitude"))));
        JsonArray items = new JsonArray();
        for (JsonObject station : found) {
            items.add(station);
        }
        return obj("count", items.size(), "items", items);
    }

    private Object businessScopes(Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : db.getAsJsonObject("appSettings").getAsJsonArray("businessScopes")) {
            String city = r.q("city");
            if (city == null || city.isEmpty() || city.equalsIgnoreCase(s(e.getAsJsonObject(), "city"))) {
                items.add(e);
            }
        }
        return obj("count", items.size(), "items", items);
    }

    private Object billingRules(Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : db.getAsJsonObject("appSettings").getAsJsonArray("prices")) {
            int kind = (int) r.qd("kind");
            if (kind == 0 || kind == (int) d(e.getAsJsonObject(), "bikeKind")) {
                items.add(e);
            }
        }
        return obj("count", items.size(), "items", items);
    }

    private static boolean inside(JsonArray points, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            JsonObject a = points.get(i).getAsJsonObject();
            JsonObject b = points.get(j).getAsJsonObject();
            if ((d(a, "latitude") > lat) != (d(b, "latitude") > lat) && lng < (d(b, "longitude") - d(a, "longitude"))
                    * (lat - d(a, "latitude")) / (d(b, "latitude") - d(a, "latitude")) + d(a, "longitude")) {
                in = !in;
            }
        }
        return in;
    }

    private JsonObject areaAt(String list, double lat, double lng) {
        JsonArray areas = "businessScopes".equals(list) ? db.getAsJsonObject("appSettings").getAsJsonArray(list)
                : db.getAsJsonArray(list);
        for (JsonElement e : areas) {
            if (inside(e.getAsJsonObject().getAsJsonArray("points"), lat, lng)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- orders and commands ----------------------------------------------------------------

    private List<JsonObject> ordersOf(JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("orders")) {
            if (l(e.getAsJsonObject(), "memberId") == l(m, "id")) {
                list.add(0, e.getAsJsonObject());
            }
        }
        return list;
    }

    private static boolean open(JsonObject order) {
        return "Pending".equals(s(order, "status")) || "Confirmed".equals(s(order, "status"));
    }

    private JsonObject openOrderOfBike(String bikeCode) {
        for (JsonElement e : db.getAsJsonArray("orders")) {
            if (open(e.getAsJsonObject()) && s(e.getAsJsonObject(), "bikeCode").equals(bikeCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject openOrderOf(JsonObject m) {
        for (JsonObject o : ordersOf(m)) {
            if (open(o)) {
                return o;
            }
        }
        return null;
    }

    private void expirePendingOrders() {
        for (JsonElement e : db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if ("Pending".equals(s(o, "status")) && Instant.parse(s(o, "willCompleteAt")).isBefore(clock())) {
                o.addProperty("status", "Cancelled");
                o.addProperty("cancelledAt", now());
            }
        }
    }

    private Object postOrder(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        JsonObject bike = bike(s(b, "bikeCode") != null ? s(b, "bikeCode") : s(b, "bikeId"));
        if (bike == null) {
            throw new ApiError(474, "No bike has this code");
        }
        if (!"Paid".equals(s(m, "foregiftStatus"))) {
            throw new ApiError(462, "Please pay the deposit first");
        }
        if (d(m, "balance") < 0) {
            throw new ApiError(461, "Your balance is not enough");
        }
        JsonObject mine = openOrderOf(m);
        if (mine != null) {
            if (s(mine, "bikeCode").equals(s(bike, "code"))) {
                return orderOut(mine);
            }
            throw new ApiError(478, "You already have an order for another bike");
        }
        if (bike.get("isFaulty").getAsBoolean()) {
            throw new ApiError(479, "This bike is being repaired");
        }
        if (openOrderOfBike(s(bike, "code")) != null || !bike.get("isLocked").getAsBoolean()) {
            throw new ApiError(476, "This bike is in use");
        }
        double lat = d(b, "latitude");
        double lng = d(b, "longitude");
        double limit = d(db.getAsJsonObject("appSettings"), "unlockDistance");
        if ((lat != 0 || lng != 0) && metres(lat, lng, d(bike, "latitude"), d(bike, "longitude")) > limit) {
            throw new ApiError(475, "The bike is too far away");
        }
        int kind = (int) d(bike, "kind");
        Instant now = clock();
        long pending = (long) d(db.getAsJsonObject("appSettings"), "orderPendingDuration");
        JsonObject o = obj("id", nextId(), "bikeId", Integer.parseInt(s(bike, "id")), "bikeKind", kind,
                "bikeCode", s(bike, "code"), "billingCode", s(b, "billingCode") != null ? s(b, "billingCode")
                        : kind == 2 ? "Time30B" : "Time30",
                "bikeKey", s(bike, "bikeKey") == null ? "" : s(bike, "bikeKey"), "status", "Pending",
                "createdAt", now.toString(), "willCompleteAt", now.plusSeconds(pending).toString(),
                "parkedInStation", 0, "isValidParking", true, "fineId", 0, "bills", new JsonArray(),
                "trips", new JsonArray(), "memberId", l(m, "id"), "_billId", nextId());
        db.getAsJsonArray("orders").add(o);
        return orderOut(o);
    }

    private Object putOrder(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        JsonObject o = orderOf(m, s(b, "id") != null ? s(b, "id") : s(b, "orderId"));
        String status = s(b, "status");
        if (open(o) && ("Cancelled".equals(status) || "Completed".equals(status))) {
            JsonObject bike = bike(s(o, "bikeCode"));
            if ("Confirmed".equals(s(o, "status"))) {
                lock(o, bike, d(b, "latitude"), d(b, "longitude"));
            }
            close(o, m, bike, "Confirmed".equals(s(o, "status")) ? status : "Cancelled");
        }
        return orderOut(o);
    }

    /** Ends an open order: a completed one is billed, a cancelled one is not. */
    private void close(JsonObject o, JsonObject m, JsonObject bike, String status) {
        o.addProperty("status", status);
        o.addProperty("Cancelled".equals(status) ? "cancelledAt" : "closedAt", now());
        if ("Completed".equals(status)) {
            bill(o, m, bike);
        }
    }

    private JsonObject orderOf(JsonObject m, String id) {
        for (JsonObject o : ordersOf(m)) {
            if (String.valueOf(l(o, "id")).equals(id)) {
                return o;
            }
        }
        throw new ApiError(404, "No such order");
    }

    private Object orders(Req r) {
        JsonObject m = me(r);
        String id = r.q("id") != null && !r.q("id").isEmpty() ? r.q("id") : r.q("orderId");
        List<String> statuses = r.qAll("status");
        JsonArray all = new JsonArray();
        for (JsonObject o : ordersOf(m)) {
            if ((id == null || id.isEmpty() || String.valueOf(l(o, "id")).equals(id))
                    && (statuses.isEmpty() || statuses.contains(s(o, "status")))) {
                all.add(orderOut(o));
            }
        }
        return page(all, r);
    }

    /** Unlock: the order turns Confirmed and a trip starts. Lock: the bike locks and the trip stops. */
    private Object bikeCommand(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        String command = s(b, "command");
        JsonObject bike = bike(s(b, "bikeCode") != null ? s(b, "bikeCode") : s(b, "bikeId"));
        if (bike == null) {
            throw new ApiError(474, "No bike has this code");
        }
        keep("commands", b, m);
        JsonObject o = openOrderOfBike(s(bike, "code"));
        if (("Unlock".equals(command) || "Lock".equals(command)) && (o == null || l(o, "memberId") != l(m, "id"))) {
            throw new ApiError(477, "You have no order for this bike");
        }
        double lat = d(b, "latitude");
        double lng = d(b, "longitude");
        if ("Unlock".equals(command)) {
            unlock(o, bike);
        } else if ("Lock".equals(command)) {
            boolean forced = b.has("isForced") && b.get("isForced").getAsBoolean();
            if (!forced && (lat != 0 || lng != 0)) {
                if (areaAt("forbiddenAreas", lat, lng) != null) {
                    throw new ApiError(4703, "Parking is not allowed here");
                }
                if (areaAt("businessScopes", lat, lng) == null) {
                    throw new ApiError(4701, "You are outside the ride area");
                }
            }
            lock(o, bike, lat, lng);
        }
        return obj("orderId", o == null ? null : String.valueOf(l(o, "id")), "bikeCode", s(bike, "code"),
                "blueKey", "Unlock".equals(command) && s(bike, "bikeKey") != null ? s(bike, "bikeKey") : "",
                "countDown", (int) d(db.getAsJsonObject("appSettings").getAsJsonObject("appconfig"), "unlockCountdown"));
    }

    private void unlock(JsonObject o, JsonObject bike) {
        bike.addProperty("isLocked", false);
        bike.addProperty("lockStatus", "Open");
        if ("Pending".equals(s(o, "status"))) {
            o.addProperty("status", "Confirmed");
            o.addProperty("startedAt", now());
        }
        for (JsonElement t : o.getAsJsonArray("trips")) {
            if ("OnGoing".equals(s(t.getAsJsonObject(), "status"))) {
                return;
            }
        }
        o.getAsJsonArray("trips").add(obj("id", nextId(), "startedAt", now(), "distance", 0, "status", "OnGoing",
                "_lat", d(bike, "latitude"), "_lng", d(bike, "longitude")));
    }

    private void lock(JsonObject o, JsonObject bike, double lat, double lng) {
        bike.addProperty("isLocked", true);
        bike.addProperty("lockStatus", "Locked");
        if (lat != 0 || lng != 0) {
            bike.addProperty("latitude", lat);
            bike.addProperty("longitude", lng);
        }
        for (JsonElement t : o.getAsJsonArray("trips")) {
            JsonObject trip = t.getAsJsonObject();
            if ("OnGoing".equals(s(trip, "status"))) {
                if (lat != 0 || lng != 0) {
                    double distance = d(trip, "distance") + metres(d(trip, "_lat"), d(trip, "_lng"), lat, lng);
                    trip.addProperty("distance", (int) Math.round(distance));
                }
                trip.addProperty("stoppedAt", now());
                trip.addProperty("status", "Completed");
            }
        }
    }

    /** The ride's bill: each started unit of the bike's interval (in seconds) costs its unit price. */
    private JsonObject billOf(JsonObject o, JsonObject m, String end) {
        JsonObject price = bike(s(o, "bikeCode")).getAsJsonObject("price");
        long seconds = Instant.parse(s(o, "startedAt")).until(Instant.parse(end), ChronoUnit.SECONDS);
        long length = Math.max(1, seconds);
        int interval = Math.max(1, (int) d(price, "unitInterval"));
        double amount = ((length + interval - 1) / interval) * d(price, "unitPrice");
        String ticket = s(m, "seasonTicketExpiry");
        boolean season = ticket != null && Instant.parse(ticket).isAfter(Instant.parse(s(o, "startedAt")));
        return obj("id", l(o, "_billId"), "startedAt", s(o, "startedAt"), "stoppedAt", end,
                "billingCode", s(o, "billingCode"), "unitLength", interval, "unitPrice", d(price, "unitPrice"),
                "amount", amount, "discount", season ? amount : 0, "coupon", 0, "status", "UnPaid", "seasonticket", season);
    }

    /** Closes the bill of a finished ride; its cost comes off the member's balance. */
    private void bill(JsonObject o, JsonObject m, JsonObject bike) {
        double lat = d(bike, "latitude");
        double lng = d(bike, "longitude");
        JsonObject station = areaAt("stations", lat, lng);
        o.addProperty("parkedInStation", station == null ? 0 : l(station, "id"));
        o.addProperty("isValidParking", areaAt("businessScopes", lat, lng) != null && areaAt("forbiddenAreas", lat, lng) == null);
        if (s(o, "startedAt") == null) {
            return;
        }
        JsonObject bill = billOf(o, m, s(o, "closedAt"));
        double cost = d(bill, "amount") - d(bill, "discount");
        m.addProperty("balance", d(m, "balance") - cost);
        bill.addProperty("status", "Paid");
        o.getAsJsonArray("bills").add(bill);
        m.getAsJsonArray("transactions").add(obj("transactionKind", "rentalbill", "kind", "Outgo", "amount", cost,
                "createdAt", now(), "summary", "Ride " + s(o, "bikeCode")));
    }

    private JsonObject orderOut(JsonObject o) {
        JsonObject out = (JsonObject) out(o);
        String until = s(o, "willCompleteAt");
        out.addProperty("countdown", "Pending".equals(s(o, "status"))
                ? Math.max(0, clock().until(Instant.parse(until), ChronoUnit.SECONDS)) : 0);
        if ("Confirmed".equals(s(o, "status"))) {
            out.getAsJsonArray("bills").add(billOf(o, memberById(l(o, "memberId")), now()));
        }
        return out;
    }

    private Object track(Req r) {
        JsonObject m = me(r);
        JsonElement e = r.element();
        JsonArray points = e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        JsonObject o = openOrderOf(m);
        keep("tracks", obj("orderId", o == null ? null : l(o, "id"), "points", points), m);
        if (o == null || !"Confirmed".equals(s(o, "status"))) {
            return null;
        }
        JsonObject bike = bike(s(o, "bikeCode"));
        for (JsonElement t : o.getAsJsonArray("trips")) {
            JsonObject trip = t.getAsJsonObject();
            if (!"OnGoing".equals(s(trip, "status"))) {
                continue;
            }
            for (JsonElement p : points) {
                double lat = d(p.getAsJsonObject(), "latitude");
                double lng = d(p.getAsJsonObject(), "longitude");
                double distance = d(trip, "distance") + metres(d(trip, "_lat"), d(trip, "_lng"), lat, lng);
                trip.addProperty("distance", (int) Math.round(distance));
                trip.addProperty("_lat", lat);
                trip.addProperty("_lng", lng);
                bike.addProperty("latitude", lat);
                bike.addProperty("longitude", lng);
            }
        }
        return null;
    }

    private Object rentalPhoto(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        JsonObject o = orderOf(m, s(b, "orderId"));
        JsonObject bike = bike(s(o, "bikeCode"));
        bike.addProperty("photoId", String.valueOf(nextId()));
        bike.addProperty("photoUrl", s(b, "url"));
        bike.addProperty("comments", s(b, "comments"));
        return out(keep("rentalPhotos", b, m));
    }

    // ---- wallet, payments, tickets ----------------------------------------------------------

    private Object transactions(Req r) {
        JsonObject m = me(r);
        String kind = r.q("transactionKind") != null ? r.q("transactionKind") : r.q("accountKind");
        JsonArray all = new JsonArray();
        for (int i = m.getAsJsonArray("transactions").size() - 1; i >= 0; i--) {
            JsonObject t = m.getAsJsonArray("transactions").get(i).getAsJsonObject();
            if ((kind == null || kind.isEmpty() || kind.equalsIgnoreCase(s(t, "transactionKind")))
                    && (r.q("kind") == null || r.q("kind").isEmpty() || r.q("kind").equals(s(t, "kind")))) {
                all.add(obj("amount", d(t, "amount"), "createdAt", s(t, "createdAt"), "summary", s(t, "summary")));
            }
        }
        return page(all, r);
    }

    private String instruction(String vender, String kind, long id, double amount) {
        if ("PayPal".equals(vender)) {
            return base + "/system/paypal/approve.html?paymentId=" + id + "&Kind=" + kind;
        }
        if ("WeChatApp".equals(vender)) {
            return GSON.toJson(obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", String.valueOf(id),
                    "packagename", "Sign=WXPay", "noncestr", String.valueOf(id),
                    "timestamp", String.valueOf(clock().getEpochSecond()), "sign", "unsigned"));
        }
        return "out_trade_no=" + id + "&total_amount=" + num(amount) + "&subject=" + kind + "&seller_id=stand-in";
    }

    private Object postPayment(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        if ("Foregift".equals(s(b, "kind")) && "Paid".equals(s(m, "foregiftStatus"))) {
            throw new ApiError(463, "The deposit is paid already");
        }
        if (d(b, "amount") <= 0) {
            throw new ApiError(400, "The amount must be more than zero");
        }
        long id = nextId();
        keep("payments", obj("id", id, "kind", s(b, "kind"), "paymentMethod", s(b, "vender"), "amount", d(b, "amount"),
                "actualAmount", d(b, "amount"), "arrivalAmount", d(b, "amount"), "bonusAmount", 0, "status", "Pending",
                "createdAt", now()), m);
        return obj("paymentString", instruction(s(b, "vender"), s(b, "kind"), id, d(b, "amount")), "id", String.valueOf(id));
    }

    private Object postBill(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        long id = nextId();
        keep("bills", obj("id", id, "kind", s(b, "kind"), "amount", d(b, "amount"), "status", "Pending",
                "paymentMethod", s(b, "vender"), "reason", (int) d(b, "reason"), "createdAt", now()), m);
        return obj("id", id, "instructionString", obj("orderString", instruction(s(b, "vender"), s(b, "kind"), id, d(b, "amount"))));
    }

    private JsonObject find(String kind, String id, JsonObject m) {
        for (JsonElement e : db.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (String.valueOf(l(o, "id")).equals(id) && l(o, "memberId") == l(m, "id")) {
                return o;
            }
        }
        throw new ApiError(404, "No such payment");
    }

    /** Payments stay Pending; one that a test marked paid ("Succeed", or "Paid" for a bill) is booked once. */
    private JsonObject settle(JsonObject p) {
        if (!("Succeed".equals(s(p, "status")) || "Paid".equals(s(p, "status"))) || p.has("_booked")) {
            return p;
        }
        p.addProperty("_booked", true);
        JsonObject m = memberById(l(p, "memberId"));
        String kind = s(p, "kind");
        if ("Deposit".equals(kind)) {
            m.addProperty("balance", d(m, "balance") + d(p, "amount"));
        } else if ("Foregift".equals(kind)) {
            m.addProperty("foregift", d(p, "amount"));
            m.addProperty("foregiftStatus", "Paid");
            m.addProperty("hasForegiftRecord", true);
        } else if ("ParkingFine".equals(kind)) {
            m.addProperty("parkingFineCount", Math.max(0, d(m, "parkingFineCount") - 1));
            return p;
        }
        m.getAsJsonArray("transactions").add(obj("transactionKind", "Foregift".equals(kind) ? "deposit-foregift"
                : "deposit-deposit", "kind", "Income", "amount", d(p, "amount"), "createdAt", now(), "summary", kind));
        return p;
    }

    private Object refund(Req r) {
        JsonObject m = me(r);
        JsonObject b = r.json();
        double amount = d(b, "amount");
        if ("Foregift".equals(s(b, "kind"))) {
            if (!"Paid".equals(s(m, "foregiftStatus"))) {
                throw new ApiError(400, "There is no deposit to refund");
            }
            amount = d(m, "foregift");
            m.addProperty("foregiftStatus", "Refunding");
        }
        JsonObject rec = obj("id", String.valueOf(nextId()), "referenceId", s(b, "referenceId") == null ? "" : s(b, "referenceId"),
                "referenceKind", s(b, "kind"), "amount", amount, "actualAmount", amount, "reason", s(b, "reason"),
                "comments", "", "appliedAt", now(), "status", "Pending", "photoUrls", b.get("photoUrls"));
        return out(keep("refunds", rec, m));
    }

    private Object buySeasonTicket(Req r) {
        JsonObject m = me(r);
        JsonObject ticket = null;
        for (JsonElement e : db.getAsJsonArray("seasonTickets")) {
            if (l(e.getAsJsonObject(), "id") == l(r.json(), "seasonticketId")) {
                ticket = e.getAsJsonObject();
            }
        }
        if (ticket == null) {
            throw new ApiError(404, "No such season ticket");
        }
        double price = d(ticket, "price");
        if (d(m, "balance") < price) {
            throw new ApiError(461, "Your balance is not enough");
        }
        m.addProperty("balance", d(m, "balance") - price);
        Instant from = clock();
        if (s(m, "seasonTicketExpiry") != null && Instant.parse(s(m, "seasonTicketExpiry")).isAfter(from)) {
            from = Instant.parse(s(m, "seasonTicketExpiry"));
        }
        String expiry = from.plus((long) d(ticket, "period"), ChronoUnit.DAYS).toString();
        m.addProperty("seasonTicketExpiry", expiry);
        m.getAsJsonArray("transactions").add(obj("transactionKind", "rentalbill", "kind", "Outgo", "amount", price,
                "createdAt", now(), "summary", "Season ticket " + s(ticket, "name")));
        JsonObject rec = obj("id", nextId(), "amount", (int) price, "period", (int) d(ticket, "period"),
                "expiry", expiry, "balance", d(m, "balance"));
        return out(keep("seasonTicketOrders", rec, m));
    }

    private Object coupons(Req r) {
        JsonObject m = me(r);
        JsonArray all = new JsonArray();
        for (JsonElement c : m.getAsJsonArray("coupons")) {
            if (r.q("status") == null || r.q("status").equals(s(c.getAsJsonObject(), "status"))) {
                all.add(c);
            }
        }
        return page(all, r);
    }

    // ---- messages, reports, articles, ads ---------------------------------------------------

    private boolean isRead(JsonObject m, String id) {
        return m.has("readMessages") && m.getAsJsonArray("readMessages").contains(GSON.toJsonTree(id));
    }

    private Object messages(Req r) {
        JsonObject m = me(r);
        String read = r.q("IsRead");
        JsonArray all = new JsonArray();
        for (int i = db.getAsJsonArray("messages").size() - 1; i >= 0; i--) {
            JsonObject msg = db.getAsJsonArray("messages").get(i).getAsJsonObject().deepCopy();
            msg.addProperty("isRead", isRead(m, s(msg, "id")));
            if ((read == null || read.isEmpty() || read.equals(msg.get("isRead").getAsBoolean() ? "1" : "0"))
                    && (r.q("id") == null || r.q("id").isEmpty() || r.q("id").equals(s(msg, "id")))) {
                all.add(msg);
            }
        }
        return page(all, r);
    }

    private Object readMessages(Req r) {
        JsonObject m = me(r);
        String ids = r.q("Ids") != null ? r.q("Ids") : s(r.json(), "Ids");
        if (!m.has("readMessages")) {
            m.add("readMessages", new JsonArray());
        }
        for (JsonElement e : db.getAsJsonArray("messages")) {
            String id = s(e.getAsJsonObject(), "id");
            if (("All".equalsIgnoreCase(ids) || Arrays.asList(String.valueOf(ids).split(",")).contains(id)) && !isRead(m, id)) {
                m.getAsJsonArray("readMessages").add(id);
            }
        }
        return null;
    }

    private Object messageStats(Req r) {
        JsonObject m = me(r);
        int unread = 0;
        for (JsonElement e : db.getAsJsonArray("messages")) {
            unread += isRead(m, s(e.getAsJsonObject(), "id")) ? 0 : 1;
        }
        return obj("unreadQuantity", unread);
    }

    private Object feedbackCategories(Req r) {
        JsonArray items = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("feedbackCategories")) {
            if (r.q("kind") == null || r.q("kind").equals(s(e.getAsJsonObject(), "kind"))) {
                items.add(e);
            }
        }
        return obj("count", items.size(), "items", items);
    }

    private Object articles(Req r) {
        String catalog = r.q("catalog");
        if (catalog != null) {
            JsonObject top = obj("title", catalog, "articles", new JsonArray(), "catalogs", new JsonArray());
            Map<String, JsonObject> categories = new LinkedHashMap<>();
            for (JsonElement e : db.getAsJsonArray("articles")) {
                JsonObject a = e.getAsJsonObject();
                if (!catalog.equals(s(a, "catalog"))) {
                    continue;
                }
                JsonObject holder = top;
                if (!s(a, "category").isEmpty()) {
                    if (!categories.containsKey(s(a, "category"))) {
                        categories.put(s(a, "category"), obj("title", s(a, "category"), "articles", new JsonArray(),
                                "catalogs", new JsonArray()));
                        top.getAsJsonArray("catalogs").add(categories.get(s(a, "category")));
                    }
                    holder = categories.get(s(a, "category"));
                }
                holder.getAsJsonArray("articles").add(obj("id", l(a, "id"), "title", s(a, "title")));
            }
            JsonArray data = new JsonArray();
            data.add(top);
            return data;
        }
        for (JsonElement e : db.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (String.valueOf(l(a, "id")).equals(r.q("id")) || s(a, "code").equals(r.q("code"))) {
                return obj("id", l(a, "id"), "title", s(a, "title"), "content", s(a, "content"));
            }
        }
        throw new ApiError(404, "No such article");
    }

    private Object systemArticles(Req r) {
        JsonArray all = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (r.q("code") == null || r.q("code").equals(s(a, "code"))) {
                all.add(obj("id", l(a, "id"), "category", s(a, "category"), "title", s(a, "title"),
                        "code", s(a, "code"), "body", s(a, "content")));
            }
        }
        return page(all, r);
    }

    private Object adGroups(Req r) {
        JsonArray groups = db.getAsJsonObject("adGroups").getAsJsonArray(String.valueOf(r.q("code")));
        return page(groups == null ? new JsonArray() : groups, r);
    }

    private Object ads(Req r) {
        JsonArray all = new JsonArray();
        for (Map.Entry<String, JsonElement> group : db.getAsJsonObject("adGroups").entrySet()) {
            for (JsonElement g : group.getValue().getAsJsonArray()) {
                for (JsonElement ad : g.getAsJsonObject().getAsJsonArray("ads")) {
                    if (r.q("position") == null || r.q("position").equals(s(ad.getAsJsonObject(), "position"))) {
                        all.add(ad);
                    }
                }
            }
        }
        return page(all, r);
    }

    private Object resources(Req r) {
        String culture = String.valueOf(r.q("culture"));
        JsonObject all = db.getAsJsonObject("resources");
        String language = culture.contains("-") ? culture.substring(0, culture.indexOf('-')) : culture;
        return all.has(culture) ? all.get(culture) : all.has(language) ? all.get(language) : obj("version", 1, "contents", new JsonObject());
    }

    // ---- uploads, files and pages -----------------------------------------------------------

    private Object upload(Req r) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(r.contentType));
        if (!boundary.find()) {
            throw new ApiError(400, "No file in the upload");
        }
        String delimiter = "--" + boundary.group(1);
        String text = new String(r.body, StandardCharsets.ISO_8859_1);
        String url = null;
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int headEnd = text.indexOf("\r\n\r\n", at);
            int next = headEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(at, headEnd));
            String name = "u" + nextId() + "-" + (filename.find() ? filename.group(1) : "file").replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(name, Arrays.copyOfRange(r.body, headEnd + 4, next));
            url = base + "/system/files/" + name;
            keep("uploads", obj("url", url, "size", next - headEnd - 4, "query", GSON.toJsonTree(r.query)), optMe(r));
            at = next + 2;
        }
        if (url == null) {
            throw new ApiError(400, "No file in the upload");
        }
        return obj("url", url);
    }

    private Raw fileOut(String name) throws IOException {
        if (files.containsKey(name)) {
            return new Raw(name.endsWith(".png") ? "image/png" : "image/jpeg", files.get(name));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (name.endsWith(".apk")) {
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\r\nCreated-By: back-end stand-in\r\n".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return new Raw("application/vnd.android.package-archive", out.toByteArray());
        }
        // Images the data names (ads, parking photos, pay methods): one plain colour per name.
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (name.hashCode() & 0xbfbfbf);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ImageIO.write(image, "png", out);
        return new Raw("image/png", out.toByteArray());
    }

    private Raw htmlPage(Req r) {
        String name = r.rawPath.substring(r.rawPath.lastIndexOf('/') + 1);
        String title = name.substring(0, name.length() - ".html".length());
        StringBuilder body = new StringBuilder();
        if ("trip.html".equalsIgnoreCase(name)) {
            title = "Route";
            for (JsonElement e : db.getAsJsonArray("orders")) {
                if (String.valueOf(l(e.getAsJsonObject(), "id")).equals(r.q("id"))) {
                    for (JsonElement t : e.getAsJsonObject().getAsJsonArray("trips")) {
                        JsonObject trip = t.getAsJsonObject();
                        body.append("<p>Trip ").append(l(trip, "id")).append(": ").append(s(trip, "startedAt"))
                                .append(" to ").append(s(trip, "stoppedAt")).append(", ")
                                .append((int) d(trip, "distance")).append(" m</p>");
                    }
                }
            }
        } else if ("approve.html".equalsIgnoreCase(name)) {
            title = "PayPal";
            body.append("<p>Payment ").append(r.q("paymentId")).append(" is not taken here.</p><a id=\"return\" href=\"")
                    .append(base).append("/system/paypal/RedirectionResult.html?Kind=").append(r.q("Kind"))
                    .append("&paymentId=").append(r.q("paymentId")).append("&result=Cancelled\">Return to the app</a>");
        } else if ("RedirectionResult.html".equalsIgnoreCase(name)) {
            title = "Payment";
            body.append("<p>The payment was not completed.</p>");
        } else {
            body.append("<p>Page ").append(title).append(" of the back-end stand-in.</p>");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Keeps what the app sent under a kind, with the member and the time. */
    private JsonObject keep(String kind, JsonObject record, JsonObject m) {
        JsonObject rec = record.deepCopy();
        if (!rec.has("id")) {
            rec.addProperty("id", nextId());
        }
        rec.addProperty("memberId", m == null ? 0 : l(m, "id"));
        if (!rec.has("createdAt")) {
            rec.addProperty("createdAt", now());
        }
        db.getAsJsonArray(kind).add(rec);
        return rec;
    }

    private JsonObject page(JsonArray all, Req r) {
        int skip = (int) r.qd("skip");
        int take = r.q("take") == null ? PAGE : (int) r.qd("take");
        JsonArray items = new JsonArray();
        for (int i = skip; i < all.size() && i < skip + take; i++) {
            items.add(all.get(i));
        }
        return obj("count", all.size(), "items", items);
    }

    /** A copy without the server's own fields (memberId and names starting with "_"). */
    private static JsonElement out(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                a.add(out(item));
            }
            return a;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
            if (!entry.getKey().startsWith("_") && !"memberId".equals(entry.getKey())) {
                o.add(entry.getKey(), out(entry.getValue()));
            }
        }
        return o;
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    private static String s(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static double d(JsonObject o, String key) {
        try {
            return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (NumberFormatException | UnsupportedOperationException e) {
            return 0;
        }
    }

    private static long l(JsonObject o, String key) {
        return (long) d(o, key);
    }

    private static void copy(JsonObject from, String key, JsonObject to, String toKey) {
        if (s(from, key) != null) {
            to.addProperty(toKey, s(from, key));
        }
    }

    /** A number as the app's string fields carry it: "10", "2.5". */
    private static String num(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private long nextId() {
        return ++seq;
    }

    /** The server's clock: the real time plus what advanceClock added. */
    private Instant clock() {
        return Instant.now().plusSeconds(clockOffset).truncatedTo(ChronoUnit.SECONDS);
    }

    private String now() {
        return clock().toString();
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String decode(String text) {
        try {
            // The app sends values unencoded, so a "+" is a plus sign, not a space.
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
