package com.talvalio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvalio.sdk.net.Signer;
import com.talvalio.sdk.url.ApiUrls;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's platform server (user login, create order, order return) and its log
 * stores (activation, role-info, http-code), which can't be had here. It listens on 127.0.0.1 only,
 * checks each signed request's signature, answers from what it receives, and keeps every request
 * so that a test or run can show it. pointApiUrls() points ApiUrls at it.
 */
public final class PlatformServer {
    public static final String LOGIN = "/ysdk/v2/user/login";
    public static final String CREATE_ORDER = "/ysdk/v2/game/create_order";
    public static final String ORDER_RETURN = "/ysdk/v2/game/order_return";
    public static final String ACTIVATION = "/logstores/activation/track";
    public static final String ROLE_INFO = "/logstores/role-info/track";
    public static final String HTTP_CODE = "/logstores/http-code/track";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    /** One request as it arrived. */
    public static final class Received {
        public final String path;
        public final String method;
        public final String clientInfo;
        /** The query of a GET, the body of a POST. */
        public final String raw;
        public final Map<String, String> params;

        Received(String path, String method, String clientInfo, String raw) {
            this.path = path;
            this.method = method;
            this.clientInfo = clientInfo;
            this.raw = raw;
            this.params = parse(raw);
        }
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    private final AtomicInteger orderCount = new AtomicInteger();

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void pointApiUrls() {
        ApiUrls.userLoginUrl = baseUrl() + LOGIN;
        ApiUrls.createOrderUrl = baseUrl() + CREATE_ORDER;
        ApiUrls.activationUrl = baseUrl() + ACTIVATION;
        ApiUrls.roleInfoUrl = baseUrl() + ROLE_INFO;
        ApiUrls.httpCodeUrl = baseUrl() + HTTP_CODE;
    }

    public void stop() {
        server.stop(0);
    }

    /** The next count requests to path are answered with status 500. */
    public synchronized void failNext(String path, int count) {
        failures.put(path, count);
    }

    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    public void clear() {
        received.clear();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String raw = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
        Received request = new Received(path, exchange.getRequestMethod(),
                exchange.getRequestHeaders().getFirst("Client-Info"), raw == null ? "" : raw);
        received.add(request);
        int status = 200;
        String body;
        synchronized (this) {
            Integer fail = failures.get(path);
            if (fail != null && fail > 0) {
                failures.put(path, fail - 1);
                status = 500;
            }
        }
        try {
            body = status == 500 ? "server error" : reply(request).toString();
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject reply(Received request) throws JSONException {
        if (request.path.startsWith("/logstores/")) {
            return new JSONObject();
        }
        int at = request.raw.lastIndexOf("&sign=");
        if (at < 0 || !Signer.sign(request.raw.substring(0, at), SIGN_KEY).equals(request.raw)) {
            return result(1001, "sign error", null);
        }
        Map<String, String> p = request.params;
        switch (request.path) {
            case LOGIN: {
                String openid = new JSONObject(p.get("data")).optString("openid");
                if (openid.isEmpty()) {
                    return result(1002, "no openid", null);
                }
                String uid = "u_" + openid;
                String token = UUID.randomUUID().toString();
                synchronized (tokens) {
                    tokens.put(uid, token);
                }
                return result(0, "login success", new JSONObject().put("uid", uid).put("token", token));
            }
            case CREATE_ORDER: {
                synchronized (tokens) {
                    if (p.get("token") == null || !p.get("token").equals(tokens.get(p.get("uid")))) {
                        return result(1003, "token invalid", null);
                    }
                }
                if (p.get("amount") == null) {
                    return result(1004, "amount missing", null);
                }
                String order = "ORD" + System.currentTimeMillis() + "_" + orderCount.incrementAndGet();
                synchronized (orders) {
                    orders.add(order);
                }
                return result(0, "order created", new JSONObject()
                        .put("orderNumber", order)
                        .put("returnUrl", baseUrl() + ORDER_RETURN)
                        .put("zoneId", "1")
                        .put("saveValue", p.get("amount"))
                        .put("ysdk_ext", order));
            }
            case ORDER_RETURN: {
                synchronized (orders) {
                    return orders.contains(p.get("ordernum"))
                            ? result(0, "order delivered", new JSONObject().put("ordernum", p.get("ordernum")))
                            : result(1005, "unknown order", null);
                }
            }
            default:
                return result(404, "no such api", null);
        }
    }

    private static JSONObject result(int code, String msg, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code).put("msg", msg);
        return data == null ? result : result.put("data", data);
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

}
