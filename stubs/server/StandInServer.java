/*
 * Stand-in for the app's backend (the servers the app reaches under <host>/api/v1/). It is NOT the
 * real backend: a small local HTTP server on the JDK's com.sun.net.httpserver with Gson, for running
 * and testing the app. It computes every answer from its data file (see data.json next to this file,
 * read once at start and never written back) and from the request; POSTs change only the in-memory
 * copy.
 *
 * For sign-in it is the plain stand-in a sign-in service gets: the app RSA-encrypts sign-in,
 * registration, bindMobile, bindWechat and withdraw payloads into {"data": "<ciphertext>"} with keys
 * whose private halves nobody has, so this server does not decrypt them. /promoter/loginByMobile
 * signs in the data file's promoter account whatever the ciphertext says, issues a fresh random
 * token (kept in memory only) and answers the account's user data with that token.
 * Registration and WeChat sign-in (SignInRoutes) sign in the further accounts of the data file's
 * "accounts" list.
 *
 * Envelope: every answer is HTTP 200 with {"code":"0","message":...,"data":...} on success or
 * {"code":"<other>","message":...} on error. "200001" means the request needs a session and its
 * `token` header is not a token this server issued.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in backend. Endpoints are registered in {@link #registerRoutes()}, one small handler
 * per path; {@link #ok}/{@link #error} build the envelope and {@link #page} pages lists. The
 * endpoints of each area of the app live in a class of their own in this package (XxxRoutes with a
 * static register(StandInServer)), registered with one line in registerRoutes().
 */
public final class StandInServer {

    /** Success. */
    static final String OK = "0";
    /** The request needs a session and its token is not one this server issued. */
    static final String SESSION_GONE = "200001";
    /** A parameter is missing or names no record. */
    static final String BAD_REQUEST = "400";
    /** No handler for the method and path. */
    static final String NOT_FOUND = "404";
    /** The handler failed (a bug here or in the data file). */
    static final String SERVER_ERROR = "500";

    /** Page size when the request sends none. */
    static final int DEFAULT_PAGE_SIZE = 10;

    private static final String PREFIX = "/api/v1";

    /** Answers one endpoint: returns the envelope's data, or throws ApiError for an error envelope. */
    interface Handler {
        JsonElement handle(Request req) throws ApiError;
    }

    /** A business error; its code and message go into the envelope. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One parsed request: method, path below /api/v1, query, JSON body and token header. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonObject body;
        final String token;

        Request(String method, String path, Map<String, String> query, JsonObject body, String token) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.token = token;
        }

        /** The named parameter from the body, else from the query; null when absent. */
        String param(String name) {
            JsonElement e = body.get(name);
            if (e != null) {
                if (e.isJsonNull()) {
                    return "";
                }
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return query.get(name);
        }

        /** The named parameter, which must be present and non-empty. */
        String require(String name) throws ApiError {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(BAD_REQUEST, "缺少参数 " + name + " (missing parameter " + name + ")");
            }
            return value;
        }
    }

    private final HttpServer http;
    /** The data file's content; handlers read and change it in place. */
    private final JsonObject db;
    /** "METHOD /path" to handler. */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Issued token to the promoterId it signed in. */
    final Map<String, String> sessions = new HashMap<>();
    /** Captcha type to the last code sent for it. */
    final Map<String, String> captchas = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(HttpServer http, JsonObject db) {
        this.http = http;
        this.db = db;
        registerRoutes();
        http.createContext("/", this::serve);
    }

    /** One line per endpoint. */
    private void registerRoutes() {
        get("/account/summary", this::accountSummary);
        post("/promoter/loginByMobile", this::loginByMobile);
        post("/promoter/logout", this::logout);
        get("/system/version", this::systemVersion);
        post("/system/sendCaptcha", this::sendCaptcha);
        SignInRoutes.register(this);
        IncomeRoutes.register(this);
        MessageRoutes.register(this);
        OrderRoutes.register(this);
        StockRoutes.register(this);
        ProfileRoutes.register(this);
        ShopRoutes.register(this);
        MainRoutes.register(this);
    }

    void get(String path, Handler handler) {
        routes.put("GET " + path, handler);
    }

    void post(String path, Handler handler) {
        routes.put("POST " + path, handler);
    }

    // ---- handlers -------------------------------------------------------------------------------

    /**
     * GET /account/summary [promoterId]: Summary {message, summary, tips}. Without promoterId (or
     * with the signed-in one) summary is the account's user fields plus its figures; another
     * promoterId is looked up in the data file's optional "juniors" list.
     */
    private JsonElement accountSummary(Request req) throws ApiError {
        JsonObject me = signedIn(req);
        String promoterId = req.param("promoterId");
        JsonObject summary;
        if (promoterId == null || promoterId.isEmpty() || promoterId.equals(str(me, "promoterId"))) {
            summary = merged(me, object("summary"));
        } else {
            JsonObject junior = findBy(list("juniors"), "promoterId", promoterId);
            if (junior == null) {
                throw new ApiError(BAD_REQUEST, "没有这个推广员 (no promoter with promoterId " + promoterId + ")");
            }
            summary = junior.deepCopy();
        }
        JsonObject data = new JsonObject();
        data.add("message", object("message").deepCopy());
        data.add("summary", summary);
        data.add("tips", object("tips").deepCopy());
        return data;
    }

    /** POST /promoter/loginByMobile {data}: signs in the data file's account; UserData with a new token. */
    private JsonElement loginByMobile(Request req) throws ApiError {
        req.require("data");
        JsonObject account = object("account");
        String token = newToken();
        sessions.put(token, str(account, "promoterId"));
        log("signed in promoter " + str(account, "promoterId") + " (" + sessions.size() + " session(s))");
        JsonObject data = account.deepCopy();
        data.addProperty("token", token);
        return data;
    }

    /** POST /promoter/logout: forgets the request's token; data 1. */
    private JsonElement logout(Request req) throws ApiError {
        signedIn(req);
        sessions.remove(req.token);
        return new JsonPrimitive(1);
    }

    /** GET /system/version: VersionData {version, force, feature} from the data file. */
    private JsonElement systemVersion(Request req) throws ApiError {
        return object("version").deepCopy();
    }

    /** POST /system/sendCaptcha {data, type}: makes a 6-digit code and logs it in place of the SMS; data 1. */
    private JsonElement sendCaptcha(Request req) throws ApiError {
        req.require("data");
        String type = req.param("type") == null ? "" : req.param("type");
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(type, code);
        log("SMS captcha (type \"" + type + "\"): " + code);
        return new JsonPrimitive(1);
    }

    // ---- helpers for handlers -------------------------------------------------------------------

    /**
     * The account the request's token signed in (the data file's "account", or one of its
     * "accounts"); ApiError 200001 when the token is not one we issued.
     */
    JsonObject signedIn(Request req) throws ApiError {
        String promoterId = req.token.isEmpty() ? null : sessions.get(req.token);
        if (promoterId == null) {
            throw new ApiError(SESSION_GONE, "登录已失效，请重新登录 (session expired, please sign in again)");
        }
        JsonObject account = object("account");
        if (!promoterId.equals(str(account, "promoterId"))) {
            account = findBy(list("accounts"), "promoterId", promoterId);
        }
        if (account == null) {
            sessions.remove(req.token);
            throw new ApiError(SESSION_GONE, "登录已失效，请重新登录 (account no longer exists)");
        }
        return account;
    }

    /** The data file's top-level object of that name (live); ApiError 500 when it is missing. */
    JsonObject object(String name) throws ApiError {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonObject()) {
            throw new ApiError(SERVER_ERROR, "data file has no object \"" + name + "\"");
        }
        return e.getAsJsonObject();
    }

    /** The data file's top-level list of that name (live); an empty list when there is none. */
    JsonArray list(String name) {
        JsonElement e = db.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray empty = new JsonArray();
            db.add(name, empty);
            return empty;
        }
        return e.getAsJsonArray();
    }

    /** The first record of the list whose field equals value, or null. */
    static JsonObject findBy(JsonArray records, String field, String value) {
        for (JsonElement e : records) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), field))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A field as a string (primitives only), or null. */
    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** A new object holding copies of the parts' fields; later parts win. */
    static JsonObject merged(JsonObject... parts) {
        JsonObject out = new JsonObject();
        for (JsonObject part : parts) {
            for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
                out.add(entry.getKey(), entry.getValue().deepCopy());
            }
        }
        return out;
    }

    /**
     * One page of records: those after the record whose "cursor" equals the request's cursor (from
     * the first record when the cursor is absent or empty; an empty page when it matches none), at
     * most pageSize of them.
     */
    static JsonArray page(JsonArray records, Request req) {
        int size = DEFAULT_PAGE_SIZE;
        try {
            String pageSize = req.param("pageSize");
            if (pageSize != null && !pageSize.isEmpty() && Integer.parseInt(pageSize) > 0) {
                size = Integer.parseInt(pageSize);
            }
        } catch (NumberFormatException ignored) {
            // keep the default
        }
        int start = 0;
        String cursor = req.param("cursor");
        if (cursor != null && !cursor.isEmpty()) {
            start = records.size();
            for (int i = 0; i < records.size(); i++) {
                JsonElement e = records.get(i);
                if (e.isJsonObject() && cursor.equals(str(e.getAsJsonObject(), "cursor"))) {
                    start = i + 1;
                    break;
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = start; i < records.size() && out.size() < size; i++) {
            out.add(records.get(i).deepCopy());
        }
        return out;
    }

    /** The success envelope. */
    static JsonObject ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", OK);
        envelope.addProperty("message", "success");
        envelope.add("data", data);
        return envelope;
    }

    /** An error envelope (no data). */
    static JsonObject error(String code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return envelope;
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    // ---- HTTP plumbing --------------------------------------------------------------------------

    /** Parses the request, runs its handler and writes the envelope. */
    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        JsonObject envelope;
        try {
            if (!path.startsWith(PREFIX + "/")) {
                throw new ApiError(NOT_FOUND, "no such endpoint: " + method + " " + path);
            }
            String sub = path.substring(PREFIX.length());
            if (sub.length() > 1 && sub.endsWith("/")) {
                sub = sub.substring(0, sub.length() - 1);
            }
            Handler handler = routes.get(method + " " + sub);
            if (handler == null) {
                throw new ApiError(NOT_FOUND, "no such endpoint: " + method + " " + sub);
            }
            String token = ex.getRequestHeaders().getFirst("token");
            Request req = new Request(method, sub, parseQuery(ex.getRequestURI().getRawQuery()),
                    "POST".equals(method) ? parseBody(ex.getRequestBody()) : new JsonObject(),
                    token == null ? "" : token.trim());
            synchronized (this) {
                JsonElement data = handler.handle(req);
                envelope = ok(data);
            }
        } catch (ApiError e) {
            envelope = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope = error(SERVER_ERROR, "server error: " + e);
        }
        log(method + " " + path + " -> " + envelope.get("code").getAsString());
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query string's parameters, URL-decoded; a name without '=' gets "". */
    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The body as a JSON object; an empty body is {}. */
    private static JsonObject parseBody(InputStream in) throws IOException, ApiError {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonParseException ignored) {
            // answered below
        }
        throw new ApiError(BAD_REQUEST, "body is not a JSON object");
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    // ---- start / stop ---------------------------------------------------------------------------

    /** Loads the data file and listens on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port, String dataFile) {
        try {
            JsonObject db;
            try (Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(dataFile)), StandardCharsets.UTF_8)) {
                db = JsonParser.parseReader(reader).getAsJsonObject();
            }
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StandInServer server = new StandInServer(http, db);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The port it listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops listening at once. */
    public void stop() {
        http.stop(0);
    }

    /** Usage: StandInServer <port> <data.json>. */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: java server.StandInServer <port> <data.json>");
            System.exit(2);
        }
        StandInServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Stand-in backend listening on http://127.0.0.1:" + server.port() + PREFIX + "/");
    }
}
