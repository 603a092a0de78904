/*
 * Stand-in for the app's backend server, which cannot be had here: a small working replacement written from what the
 * core library (cz.valnovia.decko) sends and reads. It keeps sessions, users, switch-user tokens, contest progress and
 * a file store in memory, with its data from stubs/backend/data. Start it with
 *   mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test [-Dbackend.port=8080]
 * It listens on 127.0.0.1 only.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.valnovia.decko.common.Helper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers JSON requests on the loopback address. A POST whose path ends in /amfJson takes the
 * first body's targetURI as the operation and the first data object as its input. operate runs it
 * under the server's lock and wraps the result in a body aimed at responseURI plus "/onResult".
 * Every operation but createToken needs a session token, and a session that has gone 24 hours
 * without a request dies. The other paths serve nick checks, school classes, avatars and package
 * files. The constructor fixes package numbers and the app version from SHA-1 hashes of the files
 * under model and stickers.
 */
public final class BackendServer {

    private static final String REPOSITORY = "FLASH_APP_DATA_PACKAGES";
    private static final long SESSION_LIFETIME_MS = TimeUnit.HOURS.toMillis(24);
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern FILE_PATH = Pattern.compile("/rest/FileStore/" + REPOSITORY + "/FILE-(\\d+)!/(.+)");
    private static final Pattern AVATAR_PATH = Pattern.compile("/+(?:dp/)?rest/Avatar/avatar/(\\d+)(?:\\.\\w+)?");

    private final Gson gson = new Gson();
    private final Path dataDir;
    /** The backend's data as read from backend.json; tests may change it, e.g. a round's days. */
    public final JsonObject data;
    private final HttpServer server;

    /** The file packages by their FileStore number: model and stickers. */
    private final Map<String, Long> packageNumbers = new LinkedHashMap<>();
    private final Map<Long, Path> packages = new HashMap<>();
    private final long appVersion;

    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, SwitchToken> switchTokens = new HashMap<>();
    /** Unique contest codes already used, by code hash: the id of the user who used it. */
    private final Map<String, Long> usedUniqueCodes = new HashMap<>();
    private long lastProgressSecond;

    /** What was sent to the backend and kept: e-mails, app logs and messages. */
    public final List<String> sentEmails = new ArrayList<>();
    public final List<JsonObject> appLogs = new ArrayList<>();
    public final List<JsonObject> messages = new ArrayList<>();

    static final class Session {
        Long userId;
        boolean alive = true;
        long lastTouch = System.currentTimeMillis();
    }

    static final class User {
        long id;
        String login, nick, password, email, gender;
        long progressModified;
        /** Contest progress by round code, as the client's ContestProgress reads it. */
        final Map<String, JsonObject> progress = new HashMap<>();
    }

    static final class SwitchToken {
        long userId;
        String clientId;
    }

    public BackendServer(int port) throws IOException {
        dataDir = Paths.get(System.getProperty("backend.data", "stubs/backend/data"));
        data = JsonParser.parseString(Files.readString(dataDir.resolve("backend.json"))).getAsJsonObject();
        for (JsonElement u : data.getAsJsonArray("users")) {
            User user = gson.fromJson(u, User.class);
            addUser(user);
        }
        long version = 0;
        for (String name : new String[]{"model", "stickers"}) {
            long number = 1000 + (contentHash(dataDir.resolve("files").resolve(name)) & 0xffffff);
            packageNumbers.put(name, number);
            packages.put(number, dataDir.resolve("files").resolve(name));
            version = version * 31 + number;
        }
        appVersion = version & 0x3fffffff;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Integer.getInteger("backend.port", 8080));
        backend.start();
        System.out.println("Backend replacement listening on " + backend.url());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the client's BackendConfig takes, with its trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith("/amfJson")) {
                JsonObject request;
                try (InputStream in = exchange.getRequestBody()) {
                    request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                }
                JsonObject body = request.getAsJsonArray("bodies").get(0).getAsJsonObject();
                String operation = body.get("targetURI").getAsString();
                JsonObject in = body.getAsJsonArray("data").get(0).getAsJsonObject();
                JsonElement out;
                synchronized (this) {
                    out = operate(operation, in);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("version", 3);
                reply.add("headers", new JsonArray());
                JsonObject replyBody = new JsonObject();
                replyBody.addProperty("targetURI", body.get("responseURI").getAsString() + "/onResult");
                JsonArray replyData = new JsonArray();
                replyData.add(out);
                replyBody.add("data", replyData);
                JsonArray bodies = new JsonArray();
                bodies.add(replyBody);
                reply.add("bodies", bodies);
                send(exchange, 200, "application/json; charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/rest/UserProfileResource/isNickFree")) {
                String nick = query(exchange, "nick");
                boolean free;
                synchronized (this) {
                    free = nick != null && users.values().stream().noneMatch(u -> nick.equalsIgnoreCase(u.login) || nick.equalsIgnoreCase(u.nick));
                }
                sendJson(exchange, gson.toJson(free ? "OK" : "TAKEN"));
            } else if (path.equals("/rest/Profile/schoolClassList")) {
                sendJson(exchange, gson.toJson(data.get("schoolClasses")));
            } else if (AVATAR_PATH.matcher(path).matches()) {
                Matcher m = AVATAR_PATH.matcher(path);
                m.matches();
                boolean known;
                synchronized (this) {
                    known = users.containsKey(Long.parseLong(m.group(1)));
                }
                if (known) {
                    send(exchange, 200, "image/png", Files.readAllBytes(dataDir.resolve("avatar.png")));
                } else {
                    send(exchange, 404, "text/plain", "unknown user".getBytes(StandardCharsets.UTF_8));
                }
            } else if (FILE_PATH.matcher(exchange.getRequestURI().getRawPath()).matches()) {
                Matcher m = FILE_PATH.matcher(exchange.getRequestURI().getRawPath());
                m.matches();
                Path root = packages.get(Long.parseLong(m.group(1)));
                String relative = URLDecoder.decode(m.group(2), StandardCharsets.UTF_8);
                Path file = root == null ? null : root.resolve(relative).normalize();
                if (root != null && relative.equals("checksums.json")) {
                    sendJson(exchange, gson.toJson(checksums(root)));
                } else if (file != null && file.startsWith(root) && Files.isRegularFile(file)) {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ operations

    private JsonElement operate(String operation, JsonObject in) {
        if (operation.equals("createToken")) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, new Session());
            JsonObject flashvars = new JsonObject();
            flashvars.addProperty("token", token);
            flashvars.addProperty("sessionCreatedTimestamp", System.currentTimeMillis());
            JsonObject out = new JsonObject();
            out.add("flashvars", flashvars);
            return out;
        }
        String token = string(in, "token");
        Session session = token == null ? null : sessions.get(token);
        if (session != null && System.currentTimeMillis() - session.lastTouch > SESSION_LIFETIME_MS) {
            session.alive = false;
        }
        if (session == null || !session.alive) {
            if (operation.equals("getStatus") || operation.equals("killToken")) {
                return object("tokenStatus", "dead");
            }
            return status(operation.equals("getAppConfig") ? "ERROR" : "error");
        }
        session.lastTouch = System.currentTimeMillis();
        User user = session.userId == null ? null : users.get(session.userId);
        switch (operation) {
            case "getStatus":
                return object("tokenStatus", "alive");
            case "killToken":
                session.alive = false;
                return object("tokenStatus", "dead");
            case "getAppStatus":
                return number("version", appVersion);
            case "getServerStatus":
                return number("now", System.currentTimeMillis());
            case "getAppConfig":
                return appConfig(token, user);
            case "login":
                return login(session, string(in, "login"), string(in, "password"));
            case "createSwitchUserToken":
                return createSwitchUserToken(user, string(in, "secret"));
            case "applySwitchUserToken":
                return applySwitchUserToken(session, string(in, "clientIdHash"), string(in, "switchUserToken"));
            case "updateSwitchUserTokens":
                return updateSwitchUserTokens(string(in, "clientIdHash"), in.getAsJsonArray("switchUserTokens"));
            case "createUserProfile":
                return createUserProfile(session, in);
            case "forgottenPasswordSendEmail":
                return forgottenPassword(string(in, "email"));
            case "terminateUserProfile":
                return terminateUserProfile(session, user, string(in, "password"));
            case "getAppStates":
                return user == null ? status("fail") : appStates(user);
            case "loadAppState":
                return user == null ? status("fail") : loadAppState(user, in.get("slotNumber").getAsInt(), string(in, "resourceName"));
            case "contestHashCodes":
                return contestHashCodes(string(in, "sourceCode"));
            case "submitContestCode":
                return user == null ? status("fail") : submitContestCode(user, string(in, "contestCode"), in.has("test") && in.get("test").getAsBoolean());
            case "putAppLog":
                appLogs.add(in);
                return status("ok");
            case "sendMessage":
                messages.add(in);
                return status("ok");
            default:
                return status("error");
        }
    }

    private JsonObject appConfig(String token, User user) {
        JsonObject config = new JsonObject();
        JsonObject flashvars = new JsonObject();
        flashvars.addProperty("token", token);
        flashvars.addProperty("appVersion", appVersion);
        config.add("flashvars", flashvars);
        if (user != null) {
            JsonObject player = new JsonObject();
            player.addProperty("id", user.id);
            player.addProperty("login", user.login);
            player.addProperty("nick", user.nick);
            player.addProperty("gender", user.gender);
            config.add("player", player);
        }
        config.add("settings", data.get("settings"));
        JsonObject contest = new JsonObject();
        JsonArray roundCodes = new JsonArray();
        for (JsonElement r : data.getAsJsonArray("rounds")) {
            JsonObject round = r.getAsJsonObject();
            roundCodes.add(round.get("code"));
            JsonObject section = new JsonObject();
            section.addProperty("dateFrom", date(round, "fromDays"));
            section.addProperty("dateTo", date(round, "toDays"));
            section.addProperty("storyDateTo", date(round, "storyToDays"));
            section.addProperty("winningStickersFrom", date(round, "winningFromDays"));
            section.addProperty("active", true);
            section.add("sourceCodes", round.get("sourceCodes"));
            config.add("contestRound." + round.get("code").getAsString(), section);
        }
        contest.add("roundCodes", roundCodes);
        contest.addProperty("active", true);
        config.add("contest", contest);
        config.add("dataModel", number("packageUrnPath", packageNumbers.get("model")));
        config.add("stickers", number("packageUrnPath", packageNumbers.get("stickers")));
        JsonObject initialState = new JsonObject();
        initialState.addProperty("active", true);
        initialState.add("codes", gson.toJsonTree(data.getAsJsonObject("initialStates").keySet()));
        initialState.add("removables", new JsonArray());
        config.add("initialState", initialState);
        return config;
    }

    /** A round date, days from now, in the client's "yyyy-MM-dd HH:mm" local time. */
    private static String date(JsonObject round, String daysKey) {
        long at = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(round.get(daysKey).getAsLong());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(at));
    }

    private JsonObject login(Session session, String login, String password) {
        for (User user : users.values()) {
            if (user.login.equalsIgnoreCase(login) && user.password.equals(password)) {
                session.userId = user.id;
                return status("logged in");
            }
        }
        return status("fail");
    }

    private JsonObject createSwitchUserToken(User user, String clientId) {
        if (user == null || clientId == null) return status("fail");
        String token = UUID.randomUUID().toString();
        SwitchToken switchToken = new SwitchToken();
        switchToken.userId = user.id;
        switchToken.clientId = clientId;
        switchTokens.put(token, switchToken);
        JsonObject out = new JsonObject();
        out.add("switchUserToken", switchUserToken(user, token));
        return out;
    }

    private JsonObject switchUserToken(User user, String token) {
        JsonObject value = new JsonObject();
        value.addProperty("login", user.login);
        value.addProperty("userId", user.id);
        value.addProperty("token", token);
        return value;
    }

    /** null when the token is valid for this client, otherwise the client's name of its status. */
    private String switchTokenFault(String clientId, String token) {
        SwitchToken switchToken = token == null ? null : switchTokens.get(token);
        if (switchToken == null) return "CORRUPTED";
        if (!switchToken.clientId.equals(clientId)) return "UNAUTHORIZED";
        if (!users.containsKey(switchToken.userId)) return "EXPIRED";
        return null;
    }

    private JsonObject applySwitchUserToken(Session session, String clientId, String token) {
        String fault = switchTokenFault(clientId, token);
        if (fault != null) return status(fault);
        session.userId = switchTokens.get(token).userId;
        return status("ok");
    }

    private JsonObject updateSwitchUserTokens(String clientId, JsonArray tokens) {
        JsonArray out = new JsonArray();
        for (JsonElement t : tokens) {
            String token = t.isJsonNull() ? null : t.getAsString();
            String fault = switchTokenFault(clientId, token);
            out.add(fault != null ? gson.toJsonTree(fault) : switchUserToken(users.get(switchTokens.get(token).userId), token));
        }
        JsonObject result = new JsonObject();
        result.add("switchUserTokens", out);
        return result;
    }

    private JsonObject createUserProfile(Session session, JsonObject in) {
        String login = string(in, "login");
        String email = string(in, "email");
        JsonObject detail = new JsonObject();
        if (login == null || login.isBlank()) {
            detail.add("login", object("message", "Zadejte přezdívku."));
        } else if (users.values().stream().anyMatch(u -> u.login.equalsIgnoreCase(login))) {
            detail.add("login", object("message", "Přezdívka je již obsazená."));
        }
        if (string(in, "password") == null || string(in, "password").isEmpty()) {
            detail.add("password", object("message", "Zadejte heslo."));
        }
        if (email == null || !EMAIL.matcher(email).matches()) {
            detail.add("email", object("message", "Zadejte platný e-mail."));
        }
        if (!in.has("personalInfoAgreement") || !in.get("personalInfoAgreement").getAsBoolean()) {
            detail.add("personalInfoAgreement", object("message", "Bez souhlasu se zpracováním údajů se nelze registrovat."));
        }
        if (detail.size() > 0) {
            JsonObject out = status("fail");
            out.addProperty("code", "VALIDATION");
            out.add("detail", detail);
            return out;
        }
        User user = new User();
        user.id = users.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
        user.login = login;
        user.nick = string(in, "nick") != null ? string(in, "nick") : login;
        user.password = string(in, "password");
        user.email = email;
        user.gender = string(in, "gender") != null ? string(in, "gender") : "unknown";
        addUser(user);
        session.userId = user.id;
        return status("ok");
    }

    private void addUser(User user) {
        user.progressModified = nextProgressSecond();
        users.put(user.id, user);
    }

    private JsonObject forgottenPassword(String email) {
        if (email != null && users.values().stream().anyMatch(u -> email.equalsIgnoreCase(u.email))) {
            sentEmails.add(email);
            return status("ok");
        }
        JsonObject out = status("fail");
        out.addProperty("code", "EMAIL");
        out.addProperty("subcode", "emailNotFound");
        out.addProperty("message", "Uživatel s tímto e-mailem neexistuje.");
        return out;
    }

    private JsonObject terminateUserProfile(Session session, User user, String password) {
        if (user == null || !user.password.equals(password)) return status("fail");
        users.remove(user.id);
        session.userId = null;
        return status("ok");
    }

    private JsonObject appStates(User user) {
        JsonArray slots = new JsonArray();
        JsonObject progressSlot = new JsonObject();
        progressSlot.addProperty("slotNumber", -1);
        progressSlot.addProperty("metadata", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(user.progressModified * 1000)));
        slots.add(progressSlot);
        JsonObject initialSlot = new JsonObject();
        initialSlot.addProperty("slotNumber", -2);
        initialSlot.addProperty("metadata", data.get("initialStatesVersion").getAsString());
        slots.add(initialSlot);
        JsonObject out = new JsonObject();
        out.add("slots", slots);
        return out;
    }

    private JsonObject loadAppState(User user, int slot, String resource) {
        JsonElement state = null;
        if (slot == -1) {
            state = user.progress.get(resource);
        } else if (slot == -2) {
            state = data.getAsJsonObject("initialStates").get(resource);
        }
        JsonObject out = new JsonObject();
        if (state != null) {
            out.addProperty("state", Base64.getEncoder().encodeToString(gson.toJson(state).getBytes(StandardCharsets.UTF_8)));
        }
        return out;
    }

    private static String hash(String code) {
        return Helper.hashSha1(Helper.normalizeCodeShape(code));
    }

    private JsonObject contestHashCodes(String sourceCode) {
        JsonObject source = data.getAsJsonObject("codeSources").getAsJsonObject(sourceCode);
        if (source == null) return status("fail");
        JsonObject hashCodes = new JsonObject();
        hashCodes.add("tag", source.get("tag"));
        if (source.has("codes")) {
            hashCodes.add("uniqueHashes", hashes(source.getAsJsonArray("codes")));
        } else {
            JsonObject shared = new JsonObject();
            for (Map.Entry<String, JsonElement> group : source.getAsJsonObject("groups").entrySet()) {
                shared.add(group.getKey(), hashes(group.getValue().getAsJsonArray()));
            }
            hashCodes.add("sharedHashes", shared);
        }
        JsonObject out = new JsonObject();
        out.add("contestHashCodes", hashCodes);
        return out;
    }

    private static JsonArray hashes(JsonArray codes) {
        JsonArray out = new JsonArray();
        codes.forEach(c -> out.add(hash(c.getAsString())));
        return out;
    }

    /** The last round that has started and not ended, or null. */
    private JsonObject runningRound() {
        JsonObject running = null;
        for (JsonElement r : data.getAsJsonArray("rounds")) {
            JsonObject round = r.getAsJsonObject();
            if (round.get("fromDays").getAsLong() <= 0 && round.get("toDays").getAsLong() > 0) running = round;
        }
        return running;
    }

    private JsonObject submitContestCode(User user, String code, boolean test) {
        JsonObject round = runningRound();
        if (round == null || code == null) return status("fail");
        String hash = hash(code);
        for (JsonElement s : round.getAsJsonArray("sourceCodes")) {
            String sourceCode = s.getAsString();
            JsonObject source = data.getAsJsonObject("codeSources").getAsJsonObject(sourceCode);
            String group = null;
            boolean found = false;
            if (source.has("codes")) {
                found = hashes(source.getAsJsonArray("codes")).contains(gson.toJsonTree(hash));
                Long usedBy = usedUniqueCodes.get(hash);
                if (found && usedBy != null && usedBy != user.id) return status("fail");
            } else {
                for (Map.Entry<String, JsonElement> g : source.getAsJsonObject("groups").entrySet()) {
                    if (hashes(g.getValue().getAsJsonArray()).contains(gson.toJsonTree(hash))) {
                        found = true;
                        group = g.getKey();
                    }
                }
            }
            if (!found) continue;
            if (test) return status("ok");
            if (source.has("codes")) usedUniqueCodes.put(hash, user.id);
            JsonObject progress = user.progress.computeIfAbsent(round.get("code").getAsString(), k -> {
                JsonObject p = new JsonObject();
                p.add("contestCodes", new JsonObject());
                p.add("quests", new JsonObject());
                return p;
            });
            JsonObject codes = progress.getAsJsonObject("contestCodes");
            if (!codes.has(sourceCode)) codes.add(sourceCode, new JsonObject());
            JsonObject entry = new JsonObject();
            entry.addProperty("c", code);
            entry.addProperty("i", hash.substring(0, 8));
            if (group != null) entry.addProperty("g", group);
            entry.addProperty("t", System.currentTimeMillis());
            entry.addProperty("state", "ACQUIRED");
            codes.getAsJsonObject(sourceCode).add(hash, entry);
            user.progressModified = nextProgressSecond();
            return status("ok");
        }
        return status("fail");
    }

    /** A second later than any progress change before, so that every change shows in the slot's metadata. */
    private synchronized long nextProgressSecond() {
        lastProgressSecond = Math.max(System.currentTimeMillis() / 1000, lastProgressSecond + 1);
        return lastProgressSecond;
    }

    // ------------------------------------------------------------------ file store

    private JsonObject checksums(Path root) throws IOException {
        JsonArray files = new JsonArray();
        for (Path file : listFiles(root)) {
            JsonObject entry = new JsonObject();
            entry.addProperty("path", root.relativize(file).toString().replace(File.separatorChar, '/'));
            entry.addProperty("hash", sha1(Files.readAllBytes(file)));
            entry.addProperty("size", Files.size(file));
            entry.addProperty("lastModified", Files.getLastModifiedTime(file).toMillis());
            files.add(entry);
        }
        JsonObject out = new JsonObject();
        out.addProperty("hashMethod", "SHA-1");
        out.add("files", files);
        return out;
    }

    private static List<Path> listFiles(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    /** A number that changes with the package's content. */
    private static long contentHash(Path root) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Path file : listFiles(root)) {
            text.append(root.relativize(file)).append(':').append(sha1(Files.readAllBytes(file))).append('\n');
        }
        return Long.parseLong(sha1(text.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 12), 16);
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    // ------------------------------------------------------------------ JSON helpers

    private static String string(JsonObject in, String key) {
        JsonElement value = in.get(key);
        return value == null || value instanceof JsonNull ? null : value.getAsString();
    }

    private static JsonObject object(String key, Object value) {
        JsonObject out = new JsonObject();
        if (value instanceof JsonElement) out.add(key, (JsonElement) value);
        else out.addProperty(key, String.valueOf(value));
        return out;
    }

    private static JsonObject number(String key, long value) {
        JsonObject out = new JsonObject();
        out.addProperty(key, value);
        return out;
    }

    private static JsonObject status(String status) {
        return object("status", status);
    }
}
