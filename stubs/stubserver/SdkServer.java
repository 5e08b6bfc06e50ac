// Stand-in for the SDK's HTTP API server (accounts, init, orders, points, activities), on 127.0.0.1, state in memory.
package stubserver;

import app.network.ParamsEncryptionUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class SdkServer {

    static final Gson GSON = new Gson();
    static final int OK = 200, SIGN_ERROR = 10001, TOKEN_ERROR = 10008, NO_ACCOUNT = 20001, BAD_PASSWORD = 20002,
            ACCOUNT_EXISTS = 20003, BAD_CODE = 20004, EMAIL_BOUND = 20005, REWARD_RECEIVED = 40019,
            BAD_INVITE = 60001, NO_POINTS = 70011, SOLD_OUT = 70012, FAILED = 0;
    static final int PAGE = 20;

    /** Init answer settings a test may change before the app's init. */
    public String appKey = "zaldenia-local-app-key";
    public int status = 1;
    public int forceUpdate;
    public boolean notice;
    public String logOn = "1";
    public int eventStatus = 1;
    public int touristLogin = 1, facebookLogin = 1, fbOpen = 1;
    public int payState;
    public int inviteReward = 100;
    public byte[] apk = "stand-in apk".getBytes(StandardCharsets.UTF_8);

    /** What the players sent, kept for a test to read. */
    public final List<JsonObject> events = new ArrayList<>();
    public final List<JsonObject> roleReports = new ArrayList<>();
    public final Map<String, String> pushTokens = new HashMap<>();
    public final List<byte[]> logs = new ArrayList<>();
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();
    public final List<JsonObject> goods = new ArrayList<>();
    public final List<JsonObject> activities = new ArrayList<>();

    final Map<String, Account> accounts = new HashMap<>(), byEmail = new HashMap<>(), byDevice = new HashMap<>(),
            byFacebook = new HashMap<>(), tokens = new HashMap<>();
    final Map<String, String> accessTokens = new HashMap<>(), codes = new HashMap<>();
    final Map<String, JsonObject> progress = new HashMap<>();
    final Map<String, Integer> invites = new HashMap<>();
    final Set<String> receipts = new HashSet<>();
    final KeyPair keys;
    final Random random = new Random();
    HttpServer server;
    String base;

    static class Account {
        String uuid, username, email = "", password = "", device = "", inviter;
        int type, score, logins;
        final List<JsonObject> history = new ArrayList<>(), friends = new ArrayList<>(), loginHistory = new ArrayList<>();
        boolean preRegistered;
    }

    public SdkServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        goods.add(item(1, "Gold pack", 10, 50));
        goods.add(item(2, "Diamond chest", 2, 300));
        activities.add(activity(1, "1", "1"));
        activities.add(activity(2, "2", "1"));
        activities.add(activity(3, "3", "3"));
    }

    static JsonObject item(int id, String name, int stock, int score) {
        JsonObject goods = new JsonObject();
        goods.addProperty("gift_id", id);
        goods.addProperty("gift_name", name);
        goods.addProperty("gift_num", stock);
        goods.addProperty("show_num", 1);
        goods.addProperty("score", score);
        return goods;
    }

    static JsonObject activity(int id, String type, String target) {
        JsonObject activity = new JsonObject();
        activity.addProperty("id", id);
        activity.addProperty("type", type);
        activity.addProperty("target", target);
        activity.addProperty("fb_link", "stand-in-page");
        return activity;
    }

    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code mailed to this address. */
    public synchronized String emailedCode(String email) {
        return codes.get(email);
    }

    /** The public key init hands out, Base64. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Signs a store receipt as the store would, so a test's billing stand-in can hand it over. */
    public String signReceipt(String originalJson) throws Exception {
        // Google Play signs receipts with a key fixed per app; here each SdkServer makes its own
        // pair at construction, so a receipt passes receipt() only on the instance that signed it.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(originalJson.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** The player's points, and a way to give some (points come from outside the SDK). */
    public synchronized int points(String uuid) {
        return accounts.get(uuid).score;
    }

    public synchronized void addPoints(String uuid, int score, String content) {
        credit(accounts.get(uuid), score, content);
    }

    /** Whether this SDK login token is live and belongs to this account (the fusion login checks it). */
    public synchronized boolean isLoggedIn(String uuid, String loginToken) {
        Account account = tokens.get(loginToken);
        return account != null && account.uuid.equals(uuid);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = read(exchange.getRequestBody());
        try {
            if (path.startsWith("files/")) {
                byte[] file = path.equals("files/game.apk") ? apk
                        : ("<html><body><h1>" + path.substring(6) + "</h1><p>Stand-in page of the SDK server.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html", file);
            } else if (path.equals("api/log/upload")) {
                boolean hasLog = hasFormPart(exchange.getRequestHeaders().getFirst("Content-Type"), body, "log");
                synchronized (this) {
                    if (hasLog) logs.add(body);
                }
                send(exchange, answer(hasLog ? OK : FAILED, new JsonObject()));
            } else {
                send(exchange, request(path, body));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    synchronized JsonObject request(String path, byte[] body) {
        JsonObject p;
        try {
            String v = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().get("v").getAsString();
            p = JsonParser.parseString(ParamsEncryptionUtils.decrypt(v, appKey)).getAsJsonObject();
        } catch (Exception e) {
            return answer(SIGN_ERROR, path.equals("api/activity/list") ? null : new JsonObject());
        }
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : p.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                sorted.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        if (!md5(text + appKey).equals(s(p, "sign"))) {
            return answer(SIGN_ERROR, path.equals("api/activity/list") ? null : new JsonObject());
        }
        JsonObject extra = p.has("extra_params") ? JsonParser.parseString(s(p, "extra_params")).getAsJsonObject() : new JsonObject();
        Account user = tokens.get(s(p, "login_token"));
        JsonObject data = new JsonObject();
        switch (path) {
            case "api/init": return init(p);
            case "api/login": return login(p, extra);
            case "api/register": {
                if (byEmail.containsKey(s(p, "username"))) return answer(ACCOUNT_EXISTS, data);
                Account account = create(1, s(p, "username"));
                account.email = account.username;
                account.password = s(p, "password");
                byEmail.put(account.email, account);
                data.addProperty("uuid", account.uuid);
                return answer(OK, data);
            }
            case "api/email/code": {
                Account owner = byEmail.get(s(p, "email"));
                if (s(p, "type").equals("1") && owner == null) return answer(NO_ACCOUNT, data);
                if (s(p, "type").equals("2") && owner != null) return answer(ACCOUNT_EXISTS, data);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(s(p, "email"), code);
                return answer(OK, data);
            }
            case "api/password/reset": {
                Account account = byEmail.get(s(p, "username"));
                if (account == null) return answer(NO_ACCOUNT, data);
                if (!s(p, "verify_code").equals(codes.get(account.email))) return answer(BAD_CODE, data);
                codes.remove(account.email);
                account.password = s(p, "password");
                return answer(OK, data);
            }
            case "api/logout":
                tokens.remove(s(p, "login_token"));
                return answer(OK, data);
            case "api/policy":
                data.addProperty("url", base + "files/policy.html");
                return answer(OK, data);
            case "api/event/upload":
                events.add(p);
                return answer(OK, data);
            default:
        }
        if (user == null) {
            return answer(TOKEN_ERROR, path.equals("api/activity/list") ? null : data);
        }
        switch (path) {
            case "api/email/bind": {
                if (!user.email.isEmpty()) return answer(EMAIL_BOUND, data);
                if (byEmail.containsKey(s(p, "email"))) return answer(ACCOUNT_EXISTS, data);
                if (!s(p, "code").equals(codes.get(s(p, "email")))) return answer(BAD_CODE, data);
                codes.remove(s(p, "email"));
                user.email = s(p, "email");
                user.password = s(p, "password");
                byEmail.put(user.email, user);
                data.addProperty("email", user.email);
                return answer(OK, data);
            }
            case "api/password/change":
                if (!user.password.equals(s(p, "old_password"))) return answer(BAD_PASSWORD, data);
                user.password = s(p, "new_password");
                return answer(OK, data);
            case "api/login/history":
                data.add("list", GSON.toJsonTree(user.loginHistory));
                return answer(OK, data);
            case "api/pay/state":
                data.addProperty("state", payState);
                return answer(OK, data);
            case "api/order/create": {
                String id = "SDK" + (orders.size() + 1) + "-" + token().substring(0, 8);
                p.addProperty("uuid", user.uuid);
                p.addProperty("paid", false);
                orders.put(id, p);
                data.addProperty("sdk_order_id", id);
                return answer(OK, data);
            }
            case "api/order/upload": return receipt(p, extra, user);
            case "api/google/register":
                if (user.preRegistered || !receipts.add(s(p, "token"))) return answer(REWARD_RECEIVED, data);
                user.preRegistered = true;
                data.addProperty("product_id", s(p, "product_id"));
                return answer(OK, data);
            case "api/invite/bind": {
                Account inviter = accounts.get(s(p, "code"));
                if (inviter == null || inviter == user || user.inviter != null) return answer(BAD_INVITE, data);
                user.inviter = inviter.uuid;
                JsonObject friend = new JsonObject();
                friend.addProperty("nickname", user.username);
                friend.addProperty("create_time", now());
                friend.addProperty("score", inviteReward);
                inviter.friends.add(0, friend);
                credit(inviter, inviteReward, "Invited " + user.username);
                return answer(OK, data);
            }
            case "api/role/report":
                p.addProperty("uuid", user.uuid);
                roleReports.add(p);
                return answer(OK, data);
            case "api/push/token":
                pushTokens.put(user.uuid, s(p, "firebase_token"));
                return answer(OK, data);
            case "api/points/info":
                data.addProperty("score", user.score);
                return answer(OK, data);
            case "api/points/list":
                data.add("score_list", page(user.history, p));
                return answer(OK, data);
            case "api/points/friends":
                data.add("friend_list", page(user.friends, p));
                return answer(OK, data);
            case "api/shop/info":
                data.add("goods_list", GSON.toJsonTree(goods));
                return answer(OK, data);
            case "api/shop/exchange": return exchange(p, user);
            default: return activityRequest(path, p, user);
        }
    }

    JsonObject init(JsonObject p) {
        String uid = s(p, "uid").isEmpty() ? "D" + token().substring(0, 16) : s(p, "uid");
        String accessToken = token();
        accessTokens.put(accessToken, uid);
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("access_token", accessToken);
        data.addProperty("status", status);
        data.addProperty("force_update", forceUpdate);
        data.addProperty("download_link", base + "files/game.apk");
        data.addProperty("game_version", s(p, "package_version"));
        data.addProperty("log_on", logOn);
        data.addProperty("event_status", eventStatus);
        data.addProperty("defray_key", publicKey());
        data.addProperty("fb_open", fbOpen);
        data.addProperty("notice", notice ? "Notice" : "");
        data.addProperty("notice_url", notice ? base + "files/notice.html" : "");
        data.addProperty("notice_sub_url", notice ? base + "files/notice-activity.html" : "");
        data.addProperty("state", payState);
        JsonObject loginWay = new JsonObject();
        loginWay.addProperty("tourist", touristLogin);
        loginWay.addProperty("facebook", facebookLogin);
        data.add("login_way", loginWay);
        return answer(OK, data);
    }

    JsonObject login(JsonObject p, JsonObject extra) {
        Account account;
        switch (s(p, "login_type")) {
            case "login":
                account = byEmail.get(s(p, "username"));
                if (account == null) return answer(NO_ACCOUNT, new JsonObject());
                if (!account.password.equals(s(p, "password"))) return answer(BAD_PASSWORD, new JsonObject());
                break;
            case "facebook":
                if (s(p, "facebook_token").isEmpty() || s(p, "facebook_id").isEmpty()) return answer(NO_ACCOUNT, new JsonObject());
                account = byFacebook.get(s(p, "facebook_id"));
                if (account == null) {
                    account = create(3, "fb_" + s(p, "facebook_id"));
                    byFacebook.put(s(p, "facebook_id"), account);
                }
                break;
            case "tourist": {
                String device = s(extra, "uid").isEmpty() ? s(extra, "android_id") : s(extra, "uid");
                if (device.isEmpty()) return answer(NO_ACCOUNT, new JsonObject());
                account = byDevice.get(device);
                if (account == null) {
                    account = create(2, "Guest" + (accounts.size() + 1));
                    account.device = device;
                    byDevice.put(device, account);
                }
                break;
            }
            default:
                return answer(NO_ACCOUNT, new JsonObject());
        }
        String loginToken = token();
        tokens.put(loginToken, account);
        JsonObject record = new JsonObject();
        record.addProperty("login_type", s(p, "login_type"));
        record.addProperty("time", now());
        account.loginHistory.add(record);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", account.uuid);
        data.addProperty("tourist", account.device);
        data.addProperty("email", account.email);
        data.addProperty("init_status", accessTokens.containsKey(s(p, "access_token")) ? 0 : 1);
        data.addProperty("login_token", loginToken);
        data.addProperty("account_type", account.type);
        data.addProperty("username", account.username);
        data.addProperty("business_token", token());
        data.addProperty("new_user", account.logins++ == 0 ? 1 : 0);
        return answer(OK, data);
    }

    JsonObject receipt(JsonObject p, JsonObject extra, Account user) {
        JsonObject data = new JsonObject();
        data.addProperty("flow_order_id", s(p, "flow_order_id"));
        data.addProperty("sdk_order_id", s(p, "sdk_order_id"));
        String json = s(extra, "mOriginalJson");
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(keys.getPublic());
            verifier.update(json.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getDecoder().decode(s(extra, "mSignature")))) return answer(SIGN_ERROR, data);
        } catch (Exception e) {
            return answer(SIGN_ERROR, data);
        }
        JsonObject purchase = JsonParser.parseString(json).getAsJsonObject();
        JsonObject order = orders.get(s(p, "sdk_order_id"));
        if (!s(purchase, "purchaseToken").equals(s(p, "token")) || !s(purchase, "productId").equals(s(p, "product_id"))
                || order == null || !s(order, "uuid").equals(user.uuid) || !receipts.add(s(p, "token"))) {
            return answer(SIGN_ERROR, data);
        }
        order.addProperty("paid", true);
        order.addProperty("flow_order_id", s(p, "flow_order_id"));
        order.addProperty("resent", extra.has("isLost"));
        return answer(OK, data);
    }

    JsonObject exchange(JsonObject p, Account user) {
        for (JsonObject item : goods) {
            if (s(item, "gift_id").equals(s(p, "gift_id"))) {
                int num = Integer.parseInt(s(p, "num"));
                int stock = item.get("gift_num").getAsInt();
                int cost = item.get("score").getAsInt() * num;
                if (stock < num) return answer(SOLD_OUT, new JsonObject());
                if (user.score < cost) return answer(NO_POINTS, new JsonObject());
                item.addProperty("gift_num", stock - num);
                credit(user, -cost, "Exchanged " + s(item, "gift_name") + " for role " + s(p, "role_id"));
                JsonObject data = new JsonObject();
                data.addProperty("score", user.score);
                data.addProperty("gift_num", stock - num);
                return answer(OK, data);
            }
        }
        return answer(SOLD_OUT, new JsonObject());
    }

    JsonObject activityRequest(String path, JsonObject p, Account user) {
        String role = user.uuid + "|" + s(p, "role_id");
        int invited = invites.getOrDefault(role, 0);
        JsonObject data = new JsonObject();
        if (path.equals("api/activity/list")) {
            JsonArray list = new JsonArray();
            for (JsonObject activity : activities) {
                // Type "0" asks for every activity, any other type for that kind alone.
                if (!s(p, "type").equals("0") && !s(p, "type").equals(s(activity, "type"))) continue;
                JsonObject item = activity.deepCopy();
                JsonObject state = state(role, activity, invited);
                item.addProperty("state", s(state, "state"));
                item.addProperty("finish", s(state, "finish"));
                item.addProperty("share_url", base + "files/share-" + s(activity, "id") + ".html");
                list.add(item);
            }
            return answer(OK, list);
        }
        if (path.equals("api/activity/invite")) {
            invites.put(role, Math.max(invited, p.get("invite_num").getAsInt()));
            data.addProperty("invite_num", invites.get(role));
            return answer(OK, data);
        }
        JsonObject activity = null;
        for (JsonObject candidate : activities) {
            if (s(candidate, "id").equals(s(p, "activity_id"))) activity = candidate;
        }
        if (activity == null) return answer(FAILED, data);
        JsonObject state = state(role, activity, invited);
        data.addProperty("activity_id", activity.get("id").getAsInt());
        switch (path) {
            case "api/activity/share":
            case "api/activity/like":
                state.addProperty("state", "1");
                data.addProperty("state", 1);
                data.addProperty("finish", s(state, "finish").equals("1") ? 1 : 2);
                return answer(OK, data);
            case "api/activity/award":
                if (s(state, "finish").equals("1")) return answer(REWARD_RECEIVED, data);
                if (!s(state, "state").equals("1")) return answer(FAILED, data);
                state.addProperty("finish", "1");
                return answer(OK, data);
            default:
                return answer(FAILED, data);
        }
    }

    JsonObject state(String role, JsonObject activity, int invited) {
        JsonObject state = progress.computeIfAbsent(role + "|" + s(activity, "id"), k -> {
            JsonObject fresh = new JsonObject();
            fresh.addProperty("state", "0");
            fresh.addProperty("finish", "0");
            return fresh;
        });
        if (s(activity, "type").equals("3") && invited >= activity.get("target").getAsInt()) {
            state.addProperty("state", "1");
        }
        return state;
    }

    public Account create(int type, String username) {
        Account account = new Account();
        account.uuid = String.valueOf(100000 + accounts.size() + 1);
        account.type = type;
        account.username = username;
        accounts.put(account.uuid, account);
        return account;
    }

    void credit(Account account, int score, String content) {
        account.score += score;
        JsonObject entry = new JsonObject();
        entry.addProperty("content", content);
        entry.addProperty("create_time", now());
        entry.addProperty("score", score);
        account.history.add(0, entry);
    }

    static JsonArray page(List<JsonObject> all, JsonObject p) {
        int page = p.has("page") ? p.get("page").getAsInt() : 1;
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            list.add(all.get(i));
        }
        return list;
    }

    static JsonObject answer(int code, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", code == OK ? "ok" : "error " + code);
        answer.add("data", data);
        return answer;
    }

    static String s(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Whether a multipart/form-data body has a part of that name. */
    static boolean hasFormPart(String type, byte[] body, String name) {
        if (type == null || !type.startsWith("multipart/form-data; boundary=")) return false;
        String boundary = "--" + type.substring(type.indexOf('=') + 1);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("; name=\"" + name + "\"")) return true;
        }
        return false;
    }

    static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts both stand-ins: optional ports for the SDK server and the fusion server (default: free ports). */
    public static void main(String[] args) throws Exception {
        SdkServer sdk = new SdkServer();
        FusionServer fusion = new FusionServer(sdk);
        System.out.println("SDK API server: " + sdk.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        System.out.println("Fusion server: " + fusion.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
    }
}
