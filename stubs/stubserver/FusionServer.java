// Stand-in for the fusion layer's login server (/sdk/init, /sdk/user/login), on 127.0.0.1, state in memory.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class FusionServer {

    /** The fusion app, as the fusion config names it. */
    public String appId = "10001";
    public String appKey = "valrovan-local-key";

    final SdkServer sdk;
    final Map<String, String> accessTokens = new HashMap<>(), unionIds = new HashMap<>();
    /** Live fusion login tokens by union uid. */
    public final Map<String, String> logins = new HashMap<>();
    HttpServer server;

    /** Logins are checked against this SDK server's login tokens. */
    public FusionServer(SdkServer sdk) {
        this.sdk = sdk;
    }

    /** Returns the host for FusionSdkContext.host, e.g. "http://127.0.0.1:PORT" (the request paths start with "/"). */
    public String start() throws IOException {
        return start(0);
    }

    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        TreeMap<String, String> form = new TreeMap<>();
        for (String pair : new String(SdkServer.read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        SdkServer.send(exchange, answer(exchange.getRequestURI().getPath(), form));
    }

    synchronized JsonObject answer(String path, TreeMap<String, String> form) {
        String sign = form.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!SdkServer.md5(text + appKey).equals(sign)) {
            return SdkServer.answer(SdkServer.SIGN_ERROR, null);
        }
        JsonObject data = new JsonObject();
        if (path.equals("/sdk/init")) {
            if (!appId.equals(form.get("appid"))) return SdkServer.answer(SdkServer.SIGN_ERROR, null);
            String accessToken = SdkServer.token();
            accessTokens.put(accessToken, form.get("appid"));
            data.addProperty("access_token", accessToken);
            return SdkServer.answer(SdkServer.OK, data);
        }
        if (!path.equals("/sdk/user/login")) {
            return SdkServer.answer(SdkServer.FAILED, null);
        }
        if (!accessTokens.containsKey(form.get("access_token"))) {
            return SdkServer.answer(SdkServer.TOKEN_ERROR, null);
        }
        JsonObject info = JsonParser.parseString(form.getOrDefault("info", "{}")).getAsJsonObject();
        String uid = SdkServer.s(info, "uid");
        if (!sdk.isLoggedIn(uid, SdkServer.s(info, "token"))) {
            return SdkServer.answer(SdkServer.TOKEN_ERROR, null);
        }
        String union = unionIds.computeIfAbsent(form.getOrDefault("login_channel", "") + "|" + uid, k -> "U" + (unionIds.size() + 1));
        logins.put(union, SdkServer.token());
        data.addProperty("account", uid);
        data.addProperty("union_uid", union);
        data.addProperty("login_token", logins.get(union));
        return SdkServer.answer(SdkServer.OK, data);
    }
}
