/*
 * Stand-in for the app's web service and for Aliyun OSS (neither can be had here); not the real service.
 * - The web service: every path under /webservice/ on any host name, form parameters in, JSON
 *   {"code", "msg", "data"} out (codes of ResultCode), state kept in memory. News, the ad, the latest app
 *   version and the privacy page come from data.json beside this file.
 * - OSS: PUT /<objectKey> stores an object of bucket example-bucket, GET /<objectKey> serves it back;
 *   the STS token is at /webservice/oss/sts. Request signatures are not checked.
 * Listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, the PKCS12 key store named by
 * javax.net.ssl.trustStore / trustStorePassword). Tests call start() from @Before (it is idempotent)
 * and reset() for a clean state; main() runs it on its own until killed.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.zalnetia.milktea.model.Comment;
import com.zalnetia.milktea.model.Favorite;
import com.zalnetia.milktea.model.Material;
import com.zalnetia.milktea.model.MilkTea;
import com.zalnetia.milktea.model.Rating;
import com.zalnetia.milktea.model.Token;
import com.zalnetia.milktea.model.User;
import com.zalnetia.milktea.model.VerificationCode;
import com.zalnetia.milktea.model.constant.ResultCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Where uploaded objects are served: image fields carry this prefix + the object key. */
    public static final String OSS_URL = "http://example-bucket.oss-cn-shenzhen.aliyuncs.com/";
    public static final int PAGE_SIZE = 10;
    static final int CODE_REGISTER = 1;
    static final int CODE_PATCH_PASSWORD = 2;
    private static final long CODE_TTL = 5 * 60 * 1000L;
    private static final long TOKEN_TTL = 30L * 24 * 60 * 60 * 1000;
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object NOT_FOUND = new Object();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private static JsonObject data;
    private static final Map<String, Integer> ids = new HashMap<>();
    private static final List<User> users = new ArrayList<>();
    private static final List<VerificationCode> codes = new ArrayList<>();
    private static final List<MilkTea> milkTeas = new ArrayList<>();
    private static final List<Favorite> favorites = new ArrayList<>();
    private static final List<Rating> ratings = new ArrayList<>();
    private static final List<Comment> comments = new ArrayList<>();
    /** Wall messages (WallItem): id, userId, content, createDatetime, status; answers add "user". */
    private static final List<JsonObject> walls = new ArrayList<>();
    private static final Map<String, byte[]> objects = new HashMap<>();
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, ResultCode> failures = new HashMap<>();
    private static final List<String> cleartextSecrets = new ArrayList<>();

    /** A refusal with one of the service's result codes. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final ResultCode code;

        Fail(ResultCode code) {
            super(code.name(), null, false, false);
            this.code = code;
        }
    }

    // region start / stop / state

    public static synchronized void start() throws Exception {
        if (http != null) return;
        if (data == null) reset();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path != null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", StubServer::handle);
            https.setExecutor(executor);
            https.start();
        }
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        https = null;
        http = null;
        executor = null;
    }

    /** Forgets every user, token, code, recipe, favourite, rating, comment, wall message, object and request; reloads data.json. */
    public static synchronized void reset() {
        ids.clear();
        users.clear();
        codes.clear();
        milkTeas.clear();
        favorites.clear();
        ratings.clear();
        comments.clear();
        walls.clear();
        objects.clear();
        requests.clear();
        failures.clear();
        cleartextSecrets.clear();
        File file = new File("stubs/server/data.json");
        if (!file.exists() && System.getProperty("stubs.server.data") != null) {
            file = new File(System.getProperty("stubs.server.data"));
        }
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stub server data file " + file.getAbsolutePath(), e);
        }
        JsonObject image = data.getAsJsonObject("adImage");
        objects.put(image.get("key").getAsString(), png(image.get("width").getAsInt(), image.get("height").getAsInt(),
                Integer.parseInt(image.get("color").getAsString(), 16)));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on http://127.0.0.1:80" + (https != null ? " and https://127.0.0.1:443" : "")
                + " (data " + new File("stubs/server/data.json").getAbsolutePath() + ")");
    }

    // endregion

    // region test-facing accessors

    /** The loaded data.json (news, ad, adImage, version, privacyPolicyHtml); changes take effect at once. */
    public static synchronized JsonObject data() {
        return data;
    }

    /** The latest app version answered by webservice/version/latest (versionCode, versionName, updateContent). */
    public static synchronized JsonObject latestVersion() {
        return data.getAsJsonObject("version");
    }

    /** Registers a user as user/register would, without a verification code. */
    public static synchronized User addUser(String mobileNumber, String password, String nickName) {
        User user = new User();
        user.setId(nextId("user"));
        user.setMobileNumber(mobileNumber);
        user.setPassword(password);
        user.setNickName(nickName);
        user.setRegisterDatetime(format(System.currentTimeMillis()));
        users.add(user);
        return user;
    }

    /** Logs the user in as user/login would (a new token replaces the old) and returns the answer's User. */
    public static synchronized User login(String mobileNumber) {
        User user = findUserByMobile(mobileNumber);
        user.setToken(newToken());
        return GSON.fromJson(self(user), User.class);
    }

    /** Ends the user's live token, so the next call with it answers USER_TOKEN_INVALID. */
    public static synchronized void invalidateToken(int userId) {
        findUserById(userId).setToken(null);
    }

    public static synchronized User findUserByMobile(String mobileNumber) {
        return first(users, u -> u.getMobileNumber().equals(mobileNumber));
    }

    public static synchronized User findUserById(int id) {
        return first(users, u -> u.getId() == id);
    }

    /** The last code sent to the number (any type), or null. */
    public static synchronized Integer lastVerificationCode(String mobileNumber) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).getMobileNumber().equals(mobileNumber)) return codes.get(i).getCode();
        }
        return null;
    }

    /** Lets every code sent to the number expire now. */
    public static synchronized void expireVerificationCodes(String mobileNumber) {
        for (VerificationCode code : codes) {
            if (code.getMobileNumber().equals(mobileNumber)) code.setExpireDatetime(format(System.currentTimeMillis() - 1000));
        }
    }

    /** Publishes a recipe as milkTea/add would; photoKey is an OSS object key (or null). */
    public static synchronized MilkTea addMilkTea(int userId, String name, String method, String attention,
                                                  String photoKey, String... materials) {
        MilkTea milkTea = new MilkTea();
        milkTea.setId(nextId("milkTea"));
        milkTea.setUserId(userId);
        milkTea.setName(name);
        milkTea.setMethod(method);
        milkTea.setAttention(attention);
        milkTea.setPhoto1(photoKey == null || photoKey.isEmpty() ? null : objectUrl(photoKey));
        milkTea.setCreateDatetime(format(System.currentTimeMillis()));
        List<Material> list = new ArrayList<>();
        for (String materialName : materials) {
            Material material = new Material();
            material.setId(nextId("material"));
            material.setMilkTeaId(milkTea.getId());
            material.setName(materialName);
            list.add(material);
        }
        milkTea.setMaterials(list);
        milkTeas.add(milkTea);
        addPoints(userId, 10);
        return milkTea;
    }

    public static synchronized MilkTea findMilkTea(int id) {
        return first(milkTeas, t -> t.getId() == id);
    }

    public static synchronized List<MilkTea> milkTeas() {
        return new ArrayList<>(milkTeas);
    }

    public static synchronized Favorite addFavorite(int userId, int milkTeaId) {
        Favorite favorite = favoriteOf(userId, milkTeaId);
        if (favorite != null) return favorite;
        favorite = new Favorite();
        favorite.setId(nextId("favorite"));
        favorite.setUserId(userId);
        favorite.setMilkTeaId(milkTeaId);
        favorite.setCreateDatetime(format(System.currentTimeMillis()));
        favorites.add(favorite);
        return favorite;
    }

    public static synchronized List<Favorite> favorites(int userId) {
        return filter(favorites, f -> f.getUserId() == userId);
    }

    /** Rates a recipe; a user's second rating of the same recipe replaces the first. */
    public static synchronized Rating addRating(int userId, int milkTeaId, float quality, float taste, float difficulty) {
        Rating rating = ratingOf(userId, milkTeaId);
        if (rating == null) {
            rating = new Rating();
            rating.setId(nextId("rating"));
            rating.setUserId(userId);
            rating.setMilkTeaId(milkTeaId);
            ratings.add(rating);
            addPoints(userId, 1);
        }
        rating.setQuality(quality);
        rating.setTaste(taste);
        rating.setDifficulty(difficulty);
        rating.setCreateDatetime(format(System.currentTimeMillis()));
        return rating;
    }

    public static synchronized List<Rating> ratings(int milkTeaId) {
        return filter(ratings, r -> r.getMilkTeaId() == milkTeaId);
    }

    public static synchronized Comment addComment(int userId, int milkTeaId, String content) {
        Comment comment = new Comment();
        comment.setId(nextId("comment"));
        comment.setUserId(userId);
        comment.setMilkTeaId(milkTeaId);
        comment.setContent(content);
        comment.setCreateDatetime(format(System.currentTimeMillis()));
        comments.add(comment);
        addPoints(userId, 1);
        return comment;
    }

    public static synchronized List<Comment> comments(int milkTeaId) {
        return filter(comments, c -> c.getMilkTeaId() == milkTeaId);
    }

    /** Posts a wall message; returns the stored WallItem JSON (without "user"). */
    public static synchronized JsonObject addWallMessage(int userId, String content) {
        JsonObject wall = new JsonObject();
        wall.addProperty("id", nextId("wall"));
        wall.addProperty("userId", userId);
        wall.addProperty("content", content);
        wall.addProperty("createDatetime", format(System.currentTimeMillis()));
        wall.addProperty("status", 0);
        walls.add(wall);
        addPoints(userId, 1);
        return wall;
    }

    public static synchronized List<JsonObject> wallMessages() {
        return new ArrayList<>(walls);
    }

    public static synchronized byte[] object(String key) {
        return objects.get(key);
    }

    public static synchronized void putObject(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    public static String objectUrl(String key) {
        return OSS_URL + key;
    }

    /** The next call of the endpoint (e.g. "milkTea/list") fails: answered with the code, or with HTTP 500 when it is null. */
    public static synchronized void failNext(String name, ResultCode code) {
        failures.put(name, code);
    }

    /** The endpoints called over plain http with a token, a password or a verification code in the request or its answer. */
    public static synchronized List<String> cleartextSecrets() {
        return new ArrayList<>(cleartextSecrets);
    }

    /** Every request so far, as "METHOD host/path", e.g. "POST api.example/webservice/user/login". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // endregion

    // region HTTP

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            synchronized (StubServer.class) {
                requests.add(ex.getRequestMethod() + " " + (host == null ? "" : host.replaceFirst(":\\d+$", "")) + path);
            }
            if (path.startsWith("/webservice/")) {
                webService(ex, path.substring("/webservice/".length()));
            } else {
                oss(ex, path.substring(1));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void webService(HttpExchange ex, String name) throws IOException {
        Map<String, String> p = params(ex);
        if (!(ex instanceof HttpsExchange) && (name.startsWith("verificationCode/") || p.containsKey("user.token.content")
                || p.containsKey("token.content") || p.containsKey("user.password") || p.containsKey("verificationCode.code"))) {
            synchronized (StubServer.class) {
                cleartextSecrets.add(name);
            }
        }
        switch (name) {
            case "privacy_policy.html":
                send(ex, 200, "text/html; charset=utf-8", html("隐私政策", data().get("privacyPolicyHtml").getAsString()));
                return;
            case "news/page": {
                JsonObject news = newsItem(p.get("id"));
                if (news == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", html(news.get("title").getAsString(),
                            "<p>" + news.get("source").getAsString() + " " + news.get("createDatetime").getAsString()
                                    + "</p>" + news.get("content").getAsString()));
                }
                return;
            }
            case "oss/sts": {
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject sts = new JsonObject();
                sts.addProperty("StatusCode", 200);
                sts.addProperty("AccessKeyId", "STS.stub" + randomHex(8));
                sts.addProperty("AccessKeySecret", randomHex(16));
                sts.addProperty("SecurityToken", randomHex(32));
                sts.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 60 * 60 * 1000L)));
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(sts).getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        JsonObject answer = new JsonObject();
        ResultCode code = ResultCode.SUCCESS;
        Object result;
        boolean broken = false;
        synchronized (StubServer.class) {
            try {
                if (failures.containsKey(name)) {
                    ResultCode failure = failures.remove(name);
                    broken = failure == null;
                    if (!broken) throw new Fail(failure);
                }
                result = broken ? null : call(name, p);
            } catch (Fail fail) {
                code = fail.code;
                result = null;
            }
        }
        if (broken) {
            send(ex, 500, "text/plain", new byte[0]);
            return;
        }
        if (result == NOT_FOUND) {
            send(ex, 404, "text/plain", ("no such endpoint: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        answer.addProperty("code", code.code());
        answer.addProperty("msg", code.message());
        if (result != null) answer.add("data", result instanceof JsonElement ? (JsonElement) result : GSON.toJsonTree(result));
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** OSS stand-in: PUT stores the object, GET (and HEAD) serves it. */
    private static void oss(HttpExchange ex, String key) throws IOException {
        String method = ex.getRequestMethod();
        if (method.equals("PUT")) {
            // The body is stored whatever Content-MD5 header came with it, while OSS refuses a PUT
            // whose body does not match that header.
            byte[] body = readAll(ex.getRequestBody());
            synchronized (StubServer.class) {
                objects.put(key, body);
            }
            String md5;
            try {
                md5 = hex(MessageDigest.getInstance("MD5").digest(body)).toUpperCase(Locale.US);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5 + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", randomHex(12).toUpperCase(Locale.US));
            ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        readAll(ex.getRequestBody());
        byte[] body;
        synchronized (StubServer.class) {
            body = objects.get(key);
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            send(ex, 405, "text/plain", new byte[0]);
        } else if (body == null) {
            // Unlike an OSS error, this body has no RequestId or HostId element, and no
            // x-oss-request-id header is sent with it.
            send(ex, 404, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            // The type here comes from the key's extension alone, while OSS answers with the
            // Content-Type that was stored when the object was uploaded.
            String lower = key.toLowerCase(Locale.US);
            String type = lower.endsWith(".png") ? "image/png"
                    : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                    : lower.endsWith(".webp") ? "image/webp" : "application/octet-stream";
            // This HEAD answer carries only the type, while OSS also sends Content-Length, ETag
            // and Last-Modified.
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, -1);
            } else {
                // A Range header is ignored and the whole object goes out with 200, while OSS
                // answers a range request with 206 and only those bytes.
                send(ex, 200, type, body);
            }
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    // endregion

    // region the web service

    private static Object call(String name, Map<String, String> p) {
        switch (name) {
            case "user/login": {
                User user = findUserByMobile(required(p, "user.mobileNumber"));
                if (user == null || !user.getPassword().equals(p.get("user.password"))) throw new Fail(ResultCode.USER_LOGIN_ERROR);
                user.setToken(newToken());
                return self(user);
            }
            case "user/register": {
                String mobileNumber = required(p, "user.mobileNumber");
                String nickName = required(p, "user.nickName");
                String password = required(p, "user.password");
                if (findUserByMobile(mobileNumber) != null) throw new Fail(ResultCode.USER_HAS_EXISTED);
                if (findUserByNickName(nickName) != null) throw new Fail(ResultCode.USER_NICK_NAME_HAS_EXISTED);
                VerificationCode code = useCode(mobileNumber, CODE_REGISTER, p.get("verificationCode.code"));
                addUser(mobileNumber, password, nickName);
                return code;
            }
            case "user/password": {
                User user = findUserByMobile(required(p, "user.mobileNumber"));
                if (user == null) throw new Fail(ResultCode.USER_NOT_EXIST);
                String password = required(p, "user.password");
                if (p.containsKey("user.passwordRepeat") && !password.equals(p.get("user.passwordRepeat"))) {
                    throw new Fail(ResultCode.PARAM_IS_INVALID);
                }
                VerificationCode code = useCode(user.getMobileNumber(), CODE_PATCH_PASSWORD, p.get("verificationCode.code"));
                user.setPassword(password);
                return code;
            }
            case "verificationCode/getForRegister": {
                String mobileNumber = required(p, "user.mobileNumber");
                if (findUserByMobile(mobileNumber) != null) throw new Fail(ResultCode.USER_HAS_EXISTED);
                return newCode(mobileNumber, CODE_REGISTER);
            }
            case "verificationCode/getForPatchPassword": {
                String mobileNumber = required(p, "user.mobileNumber");
                if (findUserByMobile(mobileNumber) == null) throw new Fail(ResultCode.USER_NOT_EXIST);
                return newCode(mobileNumber, CODE_PATCH_PASSWORD);
            }
            case "adhome/get":
                return data.get("ad");
            case "version/latest":
                return data.get("version");
        }
        if (!name.matches("user/(getByToken|getById|avatar|nickName|logout)|milkTea/(list|listByKeyword|listFavorites"
                + "|listPublish|getById|add|delete)|favorite/(add|remove|count)|comment/(list|add|count)"
                + "|rating/(add|getAvg)|wall/(list|add)|news/list")) {
            return NOT_FOUND;
        }
        User me = authenticate(p);
        switch (name) {
            case "user/getByToken":
                return self(me);
            case "user/getById": {
                User user = findUserById(intParam(p, "userId"));
                if (user == null) throw new Fail(ResultCode.USER_NOT_EXIST);
                return others(user);
            }
            case "user/avatar": {
                String avatar = required(p, "user.avatar");
                me.setAvatar(avatar.startsWith("http://") || avatar.startsWith("https://") ? avatar : objectUrl(avatar));
                return self(me);
            }
            case "user/nickName": {
                String nickName = required(p, "user.nickName").trim();
                User other = findUserByNickName(nickName);
                if (other != null && other != me) throw new Fail(ResultCode.USER_NICK_NAME_HAS_EXISTED);
                me.setNickName(nickName);
                return self(me);
            }
            case "user/logout":
                me.setToken(null);
                return null;
            case "milkTea/list": {
                List<MilkTea> list = newestFirst(filter(milkTeas, t -> t.getDeleted() == 0));
                int sort = p.containsKey("sort") ? intParam(p, "sort") : 0;
                if (sort == 1) {
                    list.sort(Comparator.comparingInt((MilkTea t) -> favoriteCount(t.getId())).reversed());
                } else if (sort == 2) {
                    list.sort(Comparator.comparingDouble((MilkTea t) -> score(t.getId())).reversed());
                } else if (sort == 4) {
                    list.sort(Comparator.comparingInt((MilkTea t) -> commentCount(t.getId())).reversed());
                } else if (sort != 0) {
                    throw new Fail(ResultCode.PARAM_IS_INVALID);
                }
                return views(page(list, p), t -> view(t, me));
            }
            case "milkTea/listByKeyword": {
                String keyword = required(p, "keyword").trim().toLowerCase(Locale.ROOT);
                List<MilkTea> list = newestFirst(filter(milkTeas, t -> t.getDeleted() == 0
                        && (t.getName().toLowerCase(Locale.ROOT).contains(keyword)
                        || t.getMaterials().stream().anyMatch(m -> m.getName().toLowerCase(Locale.ROOT).contains(keyword)))));
                return views(page(list, p), t -> view(t, me));
            }
            case "milkTea/listFavorites": {
                List<Favorite> mine = filter(favorites, f -> f.getUserId() == me.getId());
                mine.sort(Comparator.comparingInt(Favorite::getId).reversed());
                List<MilkTea> list = new ArrayList<>();
                for (Favorite favorite : mine) {
                    MilkTea milkTea = findMilkTea(favorite.getMilkTeaId());
                    if (milkTea != null && milkTea.getDeleted() == 0) list.add(milkTea);
                }
                return views(page(list, p), t -> view(t, me));
            }
            case "milkTea/listPublish": {
                int publishUserId = intParam(p, "publishUserId");
                List<MilkTea> list = newestFirst(filter(milkTeas, t -> t.getDeleted() == 0 && t.getUserId() == publishUserId));
                return views(page(list, p), t -> view(t, me));
            }
            case "milkTea/getById":
                return view(existing(intParam(p, "milkTea.id"), true), me);
            case "milkTea/add": {
                String recipeName = required(p, "milkTea.name");
                String method = required(p, "milkTea.method");
                List<String> materials = new ArrayList<>();
                for (int i = 0; p.containsKey("milkTea.materials[" + i + "].name"); i++) {
                    materials.add(p.get("milkTea.materials[" + i + "].name"));
                }
                String attention = p.get("milkTea.attention");
                return view(addMilkTea(me.getId(), recipeName, method, attention == null || attention.isEmpty() ? null : attention,
                        p.get("milkTea.photo1"), materials.toArray(new String[0])), me);
            }
            case "milkTea/delete": {
                MilkTea milkTea = existing(intParam(p, "milkTea.id"), true);
                if (milkTea.getUserId() != me.getId()) throw new Fail(ResultCode.PARAM_IS_INVALID);
                milkTea.setDeleted(1);
                return view(milkTea, me);
            }
            case "favorite/add":
                return addFavorite(me.getId(), existing(intParam(p, "favorite.milkTeaId"), false).getId());
            case "favorite/remove": {
                Favorite favorite = favoriteOf(me.getId(), intParam(p, "favorite.milkTeaId"));
                if (favorite == null) throw new Fail(ResultCode.RESULE_DATA_NONE);
                favorites.remove(favorite);
                return favorite;
            }
            case "favorite/count":
                return count(favoriteCount(existing(intParam(p, "milkTea.id"), true).getId()));
            case "comment/list": {
                int milkTeaId = existing(intParam(p, "milkTea.id"), true).getId();
                List<Comment> list = filter(comments, c -> c.getMilkTeaId() == milkTeaId);
                list.sort(Comparator.comparingInt(Comment::getId).reversed());
                return views(page(list, p), c -> {
                    JsonObject o = GSON.toJsonTree(c).getAsJsonObject();
                    o.add("user", others(findUserById(c.getUserId())));
                    return o;
                });
            }
            case "comment/add": {
                int milkTeaId = existing(intParam(p, "comment.milkTeaId"), false).getId();
                JsonObject o = GSON.toJsonTree(addComment(me.getId(), milkTeaId, required(p, "comment.content"))).getAsJsonObject();
                o.add("user", others(me));
                return o;
            }
            case "comment/count":
                return count(commentCount(existing(intParam(p, "milkTea.id"), true).getId()));
            case "rating/add": {
                int milkTeaId = existing(intParam(p, "rating.milkTeaId"), false).getId();
                float quality = floatParam(p, "rating.quality");
                float taste = floatParam(p, "rating.taste");
                float difficulty = floatParam(p, "rating.difficulty");
                if (quality == 0 && taste == 0 && difficulty == 0) throw new Fail(ResultCode.PARAM_IS_INVALID);
                return addRating(me.getId(), milkTeaId, quality, taste, difficulty);
            }
            case "rating/getAvg": {
                int milkTeaId = existing(intParam(p, "rating.milkTeaId"), true).getId();
                List<Rating> list = ratings(milkTeaId);
                if (list.isEmpty()) return null;
                Rating avg = new Rating();
                avg.setMilkTeaId(milkTeaId);
                avg.setQuality(average(list, Rating::getQuality));
                avg.setTaste(average(list, Rating::getTaste));
                avg.setDifficulty(average(list, Rating::getDifficulty));
                return avg;
            }
            case "wall/list": {
                List<JsonObject> list = new ArrayList<>(walls);
                list.sort(Comparator.comparingInt((JsonObject w) -> w.get("id").getAsInt()).reversed());
                return views(page(list, p), StubServer::wallView);
            }
            case "wall/add":
                return wallView(addWallMessage(me.getId(), required(p, "wall.content")));
            case "news/list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement news : data.getAsJsonArray("news")) list.add(news.getAsJsonObject());
                return views(page(list, p), news -> {
                    JsonObject o = news.deepCopy();
                    o.remove("content");
                    return o;
                });
            }
            default:
                return NOT_FOUND;
        }
    }

    private static User authenticate(Map<String, String> p) {
        String token = p.containsKey("user.token.content") ? p.get("user.token.content") : p.get("token.content");
        User user = null;
        try {
            user = findUserById(Integer.parseInt(p.get("user.id")));
        } catch (NumberFormatException ignored) {
            // no such user
        }
        if (user == null || user.getToken() == null || !user.getToken().getContent().equals(token)
                || parse(user.getToken().getExpireDatetime()) < System.currentTimeMillis()) {
            throw new Fail(ResultCode.USER_TOKEN_INVALID);
        }
        return user;
    }

    private static Token newToken() {
        long now = System.currentTimeMillis();
        Token token = new Token();
        token.setId(nextId("token"));
        token.setContent(UUID.randomUUID().toString().replace("-", ""));
        token.setCreateDatetime(format(now));
        token.setExpireDatetime(format(now + TOKEN_TTL));
        return token;
    }

    private static VerificationCode newCode(String mobileNumber, int type) {
        long now = System.currentTimeMillis();
        VerificationCode code = new VerificationCode();
        code.setId(nextId("verificationCode"));
        code.setMobileNumber(mobileNumber);
        code.setType(type);
        code.setCode(100000 + RANDOM.nextInt(900000));
        code.setCreateDatetime(format(now));
        code.setExpireDatetime(format(now + CODE_TTL));
        codes.add(code);
        return code;
    }

    /** Checks the code last sent to the number for this purpose and uses it up. */
    private static VerificationCode useCode(String mobileNumber, int type, String given) {
        VerificationCode last = null;
        for (VerificationCode code : codes) {
            if (code.getMobileNumber().equals(mobileNumber) && code.getType() == type) last = code;
        }
        if (last == null || given == null || !given.trim().equals(String.valueOf(last.getCode()))) {
            throw new Fail(ResultCode.PARAM_VERIFICATION_CODE_INVALID);
        }
        if (parse(last.getExpireDatetime()) < System.currentTimeMillis()) {
            throw new Fail(ResultCode.PARAM_VERIFICATION_CODE_EXPIRED);
        }
        codes.remove(last);
        return last;
    }

    /** The user as answered to themself: everything but the password, with the live token. */
    private static JsonObject self(User user) {
        JsonObject o = GSON.toJsonTree(user).getAsJsonObject();
        o.remove("password");
        o.addProperty("milkteaCount", filter(milkTeas, t -> t.getDeleted() == 0 && t.getUserId() == user.getId()).size());
        return o;
    }

    /** The user as answered to others: no password, token or mobile number. */
    private static JsonObject others(User user) {
        JsonObject o = self(user);
        o.remove("token");
        o.remove("mobileNumber");
        return o;
    }

    /** A recipe with its author, and the asking user's own favourite and rating of it. */
    private static JsonObject view(MilkTea milkTea, User me) {
        JsonObject o = GSON.toJsonTree(milkTea).getAsJsonObject();
        User author = findUserById(milkTea.getUserId());
        if (author != null) o.add("user", others(author));
        Favorite favorite = favoriteOf(me.getId(), milkTea.getId());
        if (favorite != null) o.add("favorite", GSON.toJsonTree(favorite));
        Rating rating = ratingOf(me.getId(), milkTea.getId());
        if (rating != null) o.add("rating", GSON.toJsonTree(rating));
        return o;
    }

    private static JsonObject wallView(JsonObject wall) {
        JsonObject o = wall.deepCopy();
        o.add("user", others(findUserById(wall.get("userId").getAsInt())));
        return o;
    }

    /** The recipe, or RESULE_DATA_NONE; a deleted one counts only when asked for by id. */
    private static MilkTea existing(int id, boolean deletedToo) {
        MilkTea milkTea = findMilkTea(id);
        if (milkTea == null || (!deletedToo && milkTea.getDeleted() != 0)) throw new Fail(ResultCode.RESULE_DATA_NONE);
        return milkTea;
    }

    private static JsonObject count(int count) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        return o;
    }

    private static int favoriteCount(int milkTeaId) {
        return filter(favorites, f -> f.getMilkTeaId() == milkTeaId).size();
    }

    private static int commentCount(int milkTeaId) {
        return comments(milkTeaId).size();
    }

    /** Mean of every non-zero score (quality, taste, difficulty) given to the recipe; 0 when unrated. */
    private static double score(int milkTeaId) {
        double sum = 0;
        int n = 0;
        for (Rating r : ratings(milkTeaId)) {
            for (float v : new float[] {r.getQuality(), r.getTaste(), r.getDifficulty()}) {
                if (v > 0) {
                    sum += v;
                    n++;
                }
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Mean of the non-zero values (zero means "not rated"), to one decimal. */
    private static float average(List<Rating> list, Function<Rating, Float> value) {
        double sum = 0;
        int n = 0;
        for (Rating r : list) {
            if (value.apply(r) > 0) {
                sum += value.apply(r);
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10f;
    }

    private static Favorite favoriteOf(int userId, int milkTeaId) {
        return first(favorites, f -> f.getUserId() == userId && f.getMilkTeaId() == milkTeaId);
    }

    private static Rating ratingOf(int userId, int milkTeaId) {
        return first(ratings, r -> r.getUserId() == userId && r.getMilkTeaId() == milkTeaId);
    }

    private static User findUserByNickName(String nickName) {
        return first(users, u -> u.getNickName().equals(nickName));
    }

    private static JsonObject newsItem(String id) {
        for (JsonElement news : data.getAsJsonArray("news")) {
            if (news.getAsJsonObject().get("id").getAsString().equals(id)) return news.getAsJsonObject();
        }
        return null;
    }

    private static void addPoints(int userId, int points) {
        User user = findUserById(userId);
        if (user != null) user.setPointsSum(user.getPointsSum() + points);
    }

    private static List<MilkTea> newestFirst(List<MilkTea> list) {
        list.sort(Comparator.comparingInt(MilkTea::getId).reversed());
        return list;
    }

    /** Page pageNum (from 1, default 1) of PAGE_SIZE items. */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int pageNum = p.containsKey("pageNum") ? intParam(p, "pageNum") : 1;
        if (pageNum < 1) throw new Fail(ResultCode.PARAM_IS_INVALID);
        int from = Math.min(list.size(), (pageNum - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static <T> JsonArray views(List<T> list, Function<T, JsonObject> view) {
        JsonArray array = new JsonArray();
        for (T item : list) array.add(view.apply(item));
        return array;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toCollection(ArrayList::new));
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) return item;
        }
        return null;
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty()) throw new Fail(ResultCode.PARAM_IS_INVALID);
        return value;
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(required(p, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(ResultCode.PARAM_IS_INVALID);
        }
    }

    private static float floatParam(Map<String, String> p, String name) {
        if (!p.containsKey(name)) return 0;
        try {
            float value = Float.parseFloat(required(p, name).trim());
            if (!(value >= 0 && value <= 5)) throw new Fail(ResultCode.PARAM_IS_INVALID);
            return value;
        } catch (NumberFormatException e) {
            throw new Fail(ResultCode.PARAM_IS_INVALID);
        }
    }

    private static int nextId(String kind) {
        return ids.merge(kind, 1, Integer::sum);
    }

    private static String format(long millis) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(millis));
    }

    private static long parse(String datetime) {
        try {
            return new SimpleDateFormat(DATE, Locale.US).parse(datetime).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region bytes

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** CRC-64/ECMA-182 as OSS computes it (reflected, polynomial 0xC96C5795D7870F42, all-ones in and out). */
    static long crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    /** A plain one-colour RGB PNG (the ad image). */
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * width];
                for (int x = 0; x < width; x++) {
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(header, 0, width);
            putInt(header, 4, height);
            chunk(out, "IHDR", header);
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] length = new byte[4];
        putInt(length, 0, body.length);
        out.write(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum);
    }

    private static void putInt(byte[] b, int at, int value) {
        b[at] = (byte) (value >>> 24);
        b[at + 1] = (byte) (value >>> 16);
        b[at + 2] = (byte) (value >>> 8);
        b[at + 3] = (byte) value;
    }

    // endregion

    private StubServer() {
    }
}
