// Stand-in for the SDK's own account and payment server (AppConfig.serverUrl, by default
// https://api-sdk.sdkhost.example/sdk/1.2) and for the IP look-up service (AppConfig.ipInfoUrl, by
// default https://ipinfo.io/json), neither of which can be had here. In memory, on 127.0.0.1, started
// by tests and by the example. Requests are the SDK's {"head","body"} JSON posts; answers are the
// {"header":{"errorCode","errorMsg"},"body"} envelope, errorCode 200 on success. The support request
// (a query string "a=Custom&m=ForbiddenUserAsk&...") gets a flat {"status","askid"}.
// State: users (guest per device code of the head, platform account per platform token, email
// account with password), one token per user (renewed on every explicit login), bindings, login
// history per device, safe emails, password-reset mails, switches (setSwitch), the product
// catalogue of products.json, orders and support requests.
// Error codes: 100001 missing field, 100003 not logged in / bad token, 100005 empty platform token,
// 100007 platform account bound to another user, 100008 platform already bound, 100010 unknown
// product, 100011 unknown order, 100012 purchase does not match the order, 100019 wrong email or
// password, 100022 email in use, 100023 no safe email, 100026 a reset mail was already sent,
// 100028 wrong old password, 100029 email not registered (forgotten password).
package com.calrenor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {

    static final String BASE = "/sdk/1.2";

    private final HttpServer http;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> guests = new HashMap<>();
    private final Map<String, User> accounts = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Long>> history = new HashMap<>();
    private final Map<String, Long> resetMails = new HashMap<>();
    private final Map<String, String> switches = new LinkedHashMap<>();
    private final JSONArray catalogue;
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> asks = new ArrayList<>();
    private int nextUid = 100001;

    static class User {
        String uid, token, platform, nickname, email, pwd, safeEmail;
        final List<JSONObject> bindings = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private SdkServer(int port) throws IOException {
        for (String s : new String[]{"facebook", "google", "line", "twitter", "vk", "email", "assistant", "switching", "history"}) {
            switches.put(s, "1");
        }
        switches.put("tip_bind", "0");
        try (InputStream in = SdkServer.class.getResourceAsStream("products.json")) {
            catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static SdkServer start() {
        return start(0);
    }

    public static SdkServer start(int port) {
        try {
            return new SdkServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public String ipInfoUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/json";
    }

    public void stop() {
        http.stop(0);
    }

    /** The console's switches: login types (facebook, google, line, twitter, vk, email), assistant,
     *  switching and history ("1" on, "0" off), and tip_bind ("1": unbound guests are asked to bind). */
    public synchronized void setSwitch(String name, String value) {
        switches.put(name, value);
    }

    public static void main(String[] args) {
        System.out.println(start(Integer.parseInt(args[0])).baseUrl());
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] in = ex.getRequestBody().readAllBytes();
        int status = 200;
        String reply;
        try {
            synchronized (this) {
                if (path.equals("/json")) {
                    // Every request gets only the caller's address and "bogon": true. ipinfo.io
                    // sets bogon only for reserved addresses such as loopback, and for a public
                    // address it returns location fields such as country instead.
                    reply = new JSONObject().put("ip", ex.getRemoteAddress().getAddress().getHostAddress()).put("bogon", true).toString();
                } else if (path.equals(BASE) && query != null && query.startsWith("a=Custom&m=ForbiddenUserAsk")) {
                    reply = ask(query);
                } else if (path.startsWith(BASE + "/")) {
                    JSONObject req = new JSONObject(new String(in, StandardCharsets.UTF_8));
                    reply = envelope(path.substring(BASE.length()), req.optJSONObject("head"), req.optJSONObject("body"));
                } else {
                    reply = null;
                }
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            reply = "{}";
        }
        if (reply == null) {
            status = 404;
            reply = "{}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String envelope(String path, JSONObject head, JSONObject body) throws JSONException {
        head = head == null ? new JSONObject() : head;
        body = body == null ? new JSONObject() : body;
        String device = head.optString("device_code");
        JSONObject header = new JSONObject().put("errorCode", 200).put("errorMsg", "ok");
        JSONObject result;
        try {
            result = route(path, head, body, device);
            if (result == null) {
                return null;
            }
        } catch (Fail f) {
            header.put("errorCode", f.code).put("errorMsg", f.getMessage());
            result = new JSONObject();
        }
        return new JSONObject().put("header", header).put("body", result).toString();
    }

    private JSONObject route(String path, JSONObject head, JSONObject body, String device) throws JSONException {
        switch (path) {
            case "/login/onoff": {
                JSONObject onoff = new JSONObject();
                for (String s : new String[]{"facebook", "google", "line", "twitter", "vk", "email"}) {
                    onoff.put(s, switches.get(s));
                }
                return new JSONObject().put("login_onoff", onoff);
            }
            case "/login/UserLogin":
                return login(logIn(body, device), device);
            case "/login/AutoLogin": {
                User u = users.get(body.optString("uid"));
                if (u == null || !u.token.equals(body.optString("token"))) {
                    throw new Fail(100003, "token invalid");
                }
                see(u, device);
                return session(u);
            }
            case "/login/UserRegister": {
                String email = need(body, "email"), pwd = need(body, "pwd");
                if (accounts.containsKey("email:" + email)) {
                    throw new Fail(100022, "email in use");
                }
                User u = newUser("email", email);
                u.email = email;
                u.pwd = pwd;
                bind(u, "email", email, email);
                return login(u, device);
            }
            case "/login/history": {
                JSONArray list = new JSONArray();
                LinkedHashMap<String, Long> seen = history.getOrDefault(device, new LinkedHashMap<>());
                List<String> uids = new ArrayList<>(seen.keySet());
                for (int i = uids.size() - 1; i >= 0 && list.length() < body.optInt("page_limit", 500); i--) {
                    User u = users.get(uids.get(i));
                    list.put(new JSONObject().put("uid", u.uid).put("nickname", u.nickname).put("platform", u.platform)
                            .put("update_time", seen.get(u.uid) + "").put("third_uid", u.uid));
                }
                return new JSONObject().put("retinfo", new JSONObject().put("historylist", list));
            }
            case "/password/iforgot": {
                String email = need(body, "email");
                if (!accounts.containsKey("email:" + email)) {
                    throw new Fail(100029, "email not registered");
                }
                Long sent = resetMails.get(email);
                if (sent != null && System.currentTimeMillis() - sent < 10 * 60 * 1000) {
                    throw new Fail(100026, "reset mail already sent");
                }
                resetMails.put(email, System.currentTimeMillis());
                return success().put("send_email_status", 1);
            }
            case "/password/reset": {
                User u = me(head);
                if (!body.optString("old_pwd").equals(u.pwd)) {
                    throw new Fail(100028, "wrong old password");
                }
                u.pwd = need(body, "new_pwd");
                return success();
            }
            case "/relation/UserRela":
                return relate(me(head), body);
            case "/safe/email": {
                String email = me(head).safeEmail;
                return success().put("safe_email", email == null ? "" : email);
            }
            case "/safe/emailBind": {
                User u = me(head);
                String email = need(body, "safe_email");
                for (User other : users.values()) {
                    if (other != u && email.equals(other.safeEmail)) {
                        throw new Fail(100022, "email in use");
                    }
                }
                u.safeEmail = email;
                return success().put("send_email_status", "1");
            }
            case "/safe/emailUnbind": {
                User u = me(head);
                if (u.safeEmail == null) {
                    throw new Fail(100023, "no safe email");
                }
                u.safeEmail = null;
                return success().put("send_email_status", 1);
            }
            case "/pay/allPackage":
                me(head);
                return new JSONObject().put("package_all", new JSONArray().put(new JSONObject().put("package", catalogue)));
            case "/pay/PlacedOrder":
                return placeOrder(me(head), body);
            case "/pay/confirm":
                return confirm(body);
            case "/pay/orderList": {
                User u = me(head);
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : orders.values()) {
                    if (u.uid.equals(o.optString("uid"))) {
                        mine.add(0, o);
                    }
                }
                int limit = Math.max(1, body.optInt("page_limit", 10)), from = (Math.max(1, body.optInt("page", 1)) - 1) * limit;
                return success().put("orders", new JSONArray(mine.subList(Math.min(from, mine.size()), Math.min(from + limit, mine.size()))));
            }
            default:
                return null;
        }
    }

    /** /login/UserLogin: user_type 1 is the device's guest; 2 an email account or a platform account. */
    private User logIn(JSONObject body, String device) throws JSONException {
        if (body.optInt("user_type") == 1) {
            if (device.isEmpty()) {
                throw new Fail(100001, "device_code missing");
            }
            User u = guests.get(device);
            if (u == null) {
                u = newUser("anonymous", null);
                u.nickname = "Guest" + u.uid;
                guests.put(device, u);
            }
            return u;
        }
        String platform = need(body, "platform");
        if (platform.equals("email")) {
            User u = accounts.get("email:" + need(body, "email"));
            if (u == null || !u.pwd.equals(body.optString("pwd"))) {
                throw new Fail(100019, "wrong email or password");
            }
            return u;
        }
        String token = body.optString("platform_token");
        if (token.isEmpty()) {
            throw new Fail(100005, "platform token invalid");
        }
        User u = accounts.get(platform + ":" + token);
        if (u == null) {
            u = newUser(platform, body.optString("sns_nick_name"));
            bind(u, platform, token, u.nickname);
        }
        return u;
    }

    /** /relation/UserRela: binds an email (with password) or a platform account to the user. */
    private JSONObject relate(User u, JSONObject body) throws JSONException {
        String platform = need(body, "platform");
        boolean email = platform.equals("email");
        String key = email ? need(body, "email") : body.optString("platform_token");
        if (key.isEmpty()) {
            throw new Fail(100005, "platform token invalid");
        }
        for (JSONObject b : u.bindings) {
            if (platform.equals(b.optString("platform"))) {
                throw new Fail(100008, "platform already bound");
            }
        }
        if (accounts.containsKey(platform + ":" + key)) {
            throw email ? new Fail(100022, "email in use") : new Fail(100007, "account bound to another user");
        }
        if (email) {
            u.email = key;
            u.pwd = need(body, "pwd");
        }
        if ("anonymous".equals(u.platform)) {
            u.platform = platform;
            u.nickname = body.optString("sns_nick_name", u.nickname);
        }
        bind(u, platform, key, body.optString("sns_nick_name"));
        return session(u);
    }

    private JSONObject placeOrder(User u, JSONObject body) throws JSONException {
        JSONObject price = null;
        for (int i = 0; i < catalogue.length(); i++) {
            JSONArray prices = catalogue.getJSONObject(i).getJSONArray("price");
            for (int j = 0; j < prices.length(); j++) {
                JSONObject p = prices.getJSONObject(j);
                if (p.getString("pay_way").equals(body.optString("pay_way")) && p.getString("product_id").equals(body.optString("product_id"))) {
                    price = p;
                }
            }
        }
        if (price == null) {
            throw new Fail(100010, "unknown product");
        }
        String id = "SDK" + System.currentTimeMillis() + (orders.size() + 1);
        orders.put(id, new JSONObject().put("local_order_id", id).put("store_trade_no", "").put("uid", u.uid)
                .put("product_id", price.getString("product_id")).put("pay_way", price.getString("pay_way"))
                .put("amount", price.getString("amount")).put("currency", price.getString("currency"))
                .put("game_coins", price.getString("game_coins")).put("rewards", "0").put("status", "10000")
                .put("place_time", System.currentTimeMillis() / 1000 + "").put("server_id", body.optString("server_id"))
                .put("role_id", body.optString("role_id")).put("ext", body.optString("ext")));
        return success().put("sdk_order_id", id);
    }

    /** /pay/confirm: order status 10002 when the order exists and the store's purchase matches it,
     *  10004 when that purchase was already confirmed. */
    private JSONObject confirm(JSONObject body) throws JSONException {
        JSONObject order = orders.get(body.optString("sdk_order_id"));
        if (order == null) {
            throw new Fail(100011, "unknown order");
        }
        String storeOrder = body.optString(body.optString("pay_way").equals("onestore") ? "one_order_id" : "google_order_id");
        JSONObject data;
        try {
            data = new JSONObject(body.optString("trace_data"));
        } catch (JSONException e) {
            data = null;
        }
        boolean matches = data != null && !storeOrder.isEmpty() && !body.optString("trace_signature").isEmpty()
                && order.getString("pay_way").equals(body.optString("pay_way"))
                && order.getString("product_id").equals(body.optString("product_id"))
                && order.getString("product_id").equals(data.optString("productId"))
                && order.getString("local_order_id").equals(data.optString("developerPayload"));
        for (JSONObject o : orders.values()) {
            matches &= o == order || !storeOrder.equals(o.optString("store_trade_no"));
        }
        if (!matches || (order.getString("status").equals("10002") && !storeOrder.equals(order.getString("store_trade_no")))) {
            throw new Fail(100012, "purchase does not match the order");
        }
        int status = order.getString("status").equals("10002") ? 10004 : 10002;
        order.put("status", "10002").put("store_trade_no", storeOrder);
        return success().put("order_status", status).put("sdk_order_id", order.getString("local_order_id"));
    }

    private String ask(String query) throws JSONException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (params.getOrDefault("contact_email", "").isEmpty() || params.getOrDefault("desc", "").isEmpty()
                || params.getOrDefault("sign", "").isEmpty()) {
            return new JSONObject().put("status", "fail").toString();
        }
        asks.add(params);
        return new JSONObject().put("status", "ok").put("askid", String.valueOf(asks.size())).toString();
    }

    private User me(JSONObject head) {
        User u = users.get(head.optString("uid"));
        if (u == null || !u.token.equals(head.optString("token"))) {
            throw new Fail(100003, "not logged in");
        }
        return u;
    }

    private User newUser(String platform, String nickname) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.platform = platform;
        u.nickname = nickname;
        users.put(u.uid, u);
        return u;
    }

    private void bind(User u, String platform, String key, String nickname) throws JSONException {
        accounts.put(platform + ":" + key, u);
        u.bindings.add(new JSONObject().put("platform", platform).put("uname", platform.equals("email") ? key : nickname).put("nick_name", nickname));
    }

    /** An explicit login: a new token, and the device's history. */
    private JSONObject login(User u, String device) throws JSONException {
        u.token = UUID.randomUUID().toString().replace("-", "");
        see(u, device);
        return session(u);
    }

    private void see(User u, String device) {
        LinkedHashMap<String, Long> seen = history.computeIfAbsent(device, d -> new LinkedHashMap<>());
        seen.remove(u.uid);
        seen.put(u.uid, System.currentTimeMillis() / 1000);
    }

    private JSONObject session(User u) throws JSONException {
        JSONObject body = new JSONObject().put("uid", u.uid).put("token", u.token).put("user_type", u.bindings.isEmpty() ? 1 : 2)
                .put("platform", u.platform).put("nickname", u.nickname)
                .put("assistant_onoff_control", switches.get("assistant")).put("switching_onoff_control", switches.get("switching"))
                .put("history_user_onoff_control", switches.get("history"))
                .put("is_tip_bind", "1".equals(switches.get("tip_bind")) && u.bindings.isEmpty() ? "1" : "0")
                .put("muti_info", new JSONArray(u.bindings));
        return u.email == null ? body : body.put("email", u.email);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private static String need(JSONObject body, String key) {
        String value = body.optString(key);
        if (value.isEmpty()) {
            throw new Fail(100001, key + " missing");
        }
        return value;
    }
}
