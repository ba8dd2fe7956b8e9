/*
 * Stand-in for the app's own backend server, which can't be had. A small in-memory HTTP server
 * (the JDK's com.sun.net.httpserver and Gson) serving the paths of
 * com.symezo.app.ledscreen.repo.ApiService with the {code, msg, data} envelope (code 0 is success):
 * WeChat scan-auth parameters, WeChat login (a code makes or finds a user and issues a token), user
 * info, token check (HTTP 401 for an unknown token), logout, user deletion, the price in fen,
 * WeChat orders recorded with their pay fields, order status (unpaid unless a test's own call to
 * markPaid marks the order paid) and activation codes, which are always refused.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    public static final int PRICE_FEN = 1990;
    private static final String PARTNER_ID = "1900000109";
    private static BackendServer running;

    private final Gson gson = new Gson();
    private final String wechatAppId;
    private final String secret = UUID.randomUUID().toString();
    private final HttpServer server;
    private final Map<String, Map<String, Object>> usersByCode = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> orders = new ConcurrentHashMap<>();
    private final Map<String, String> lastOrderOfUser = new ConcurrentHashMap<>();

    /**
     * Starts the server at the base URL's host and port once; later calls return the same server.
     * One server listens per JVM: a start from another class loader (another Robolectric sandbox)
     * stops the running one and serves anew.
     */
    public static synchronized BackendServer start(String baseUrl, String wechatAppId) throws IOException {
        Object current = System.getProperties().get(BackendServer.class.getName());
        if (running == null || running.server != current) {
            if (current instanceof HttpServer) ((HttpServer) current).stop(0);
            URI uri = URI.create(baseUrl);
            running = new BackendServer(new InetSocketAddress(uri.getHost(), uri.getPort()), wechatAppId);
            System.getProperties().put(BackendServer.class.getName(), running.server);
        }
        return running;
    }

    private BackendServer(InetSocketAddress address, String wechatAppId) throws IOException {
        this.wechatAppId = wechatAppId;
        server = HttpServer.create(address, 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** For tests only: the order is paid, and its user becomes VIP. */
    public void markPaid(String orderId) {
        Map<String, Object> order = orders.get(orderId);
        order.put("status", "PAID");
        for (Map<String, Object> user : usersByCode.values()) {
            if (user.get("id").equals(order.get("userId"))) user.put("isVip", true);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
            Map<String, Object> user = usersByToken.get(token);
            switch (route) {
                case "GET /api/wechat/scan-auth-params":
                    reply(ex, 200, 0, "ok", scanAuthParams());
                    return;
                case "POST /api/auth/wechat/login":
                    reply(ex, 200, 0, "ok", login(readJson(ex)));
                    return;
                case "GET /api/pay/price":
                    reply(ex, 200, 0, "ok", Map.of("price", PRICE_FEN));
                    return;
                default:
                    break;
            }
            if (user == null) {
                reply(ex, 401, 401, "token invalid", null);
                return;
            }
            switch (route) {
                case "GET /api/auth/check":
                    reply(ex, 200, 0, "ok", null);
                    break;
                case "GET /api/user":
                    Map<String, Object> info = new LinkedHashMap<>(user);
                    info.put("token", token);
                    reply(ex, 200, 0, "ok", info);
                    break;
                case "POST /api/auth/logout":
                    usersByToken.remove(token);
                    reply(ex, 200, 0, "ok", null);
                    break;
                case "DELETE /api/user":
                    usersByCode.values().removeIf(u -> u == user);
                    usersByToken.values().removeIf(u -> u == user);
                    reply(ex, 200, 0, "ok", null);
                    break;
                case "POST /api/pay/wechat/order":
                    reply(ex, 200, 0, "ok", createOrder((String) user.get("id")));
                    break;
                case "GET /api/pay/order/status":
                    String orderId = lastOrderOfUser.get((String) user.get("id"));
                    if (orderId == null) {
                        reply(ex, 200, 404, "no order", null);
                    } else {
                        reply(ex, 200, 0, "ok", Map.of("status", orders.get(orderId).get("status")));
                    }
                    break;
                case "POST /api/vip/unlock":
                    reply(ex, 200, 403, "激活码无效", null);
                    break;
                default:
                    reply(ex, 404, 404, "not found", null);
            }
        } catch (RuntimeException e) {
            reply(ex, 500, 500, String.valueOf(e), null);
        }
    }

    private Map<String, Object> scanAuthParams() {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("appId", wechatAppId);
        p.put("scope", "snsapi_login");
        p.put("nonceStr", UUID.randomUUID().toString().replace("-", ""));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("signature", hash("SHA-1", "appid=" + wechatAppId + "&noncestr=" + p.get("nonceStr")
                + "&sdk_ticket=" + secret + "&timestamp=" + p.get("timestamp")));
        return p;
    }

    private Map<String, Object> login(JsonObject req) {
        String code = req.get("code").getAsString();
        Map<String, Object> user = usersByCode.computeIfAbsent(code, c -> {
            Map<String, Object> u = new ConcurrentHashMap<>();
            u.put("id", UUID.randomUUID().toString());
            u.put("nickname", "微信用户" + c.hashCode() % 10000);
            u.put("provider", "wechat");
            u.put("createdAt", System.currentTimeMillis());
            u.put("isVip", false);
            return u;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, user);
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.put("token", token);
        return copy;
    }

    private Map<String, Object> createOrder(String userId) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("appid", wechatAppId);
        o.put("partnerid", PARTNER_ID);
        o.put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""));
        o.put("packageValue", "Sign=WXPay");
        o.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : o.entrySet()) {
            signed.append(e.getKey().equals("packageValue") ? "package" : e.getKey()).append('=')
                    .append(e.getValue()).append('&');
        }
        o.put("sign", hmac(signed + "key=" + secret));
        Map<String, Object> order = new ConcurrentHashMap<>(o);
        order.put("userId", userId);
        order.put("price", PRICE_FEN);
        order.put("status", "NOTPAY");
        orders.put((String) o.get("prepayid"), order);
        lastOrderOfUser.put(userId, (String) o.get("prepayid"));
        return o;
    }

    private JsonObject readJson(HttpExchange ex) throws IOException {
        try (InputStreamReader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(r, JsonObject.class);
        }
    }

    private void reply(HttpExchange ex, int status, int code, String msg, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hash(String algorithm, String text) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
