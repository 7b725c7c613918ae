/*
 * The stand-in server: the app's office backend (its Retrofit interfaces) and the chat service behind the chat SDK
 * stand-in, in one plain Java program on the JDK's HTTP server. State lives in memory, seeded from stubs/data.
 * Run it alone with `main` (port as the first argument, 8990 by default), or start it in-process with start(port).
 *
 * The transport that every office endpoint shares: POST/PUT JSON bodies arrive RSA-encrypted (RSAUtils' public
 * key; the private half is stubs/data/rsa_private_key.txt), GET queries carry nonce and sign (NetHelper's rule and
 * key), the Authorization header carries the token issued at login (an unknown one gets code 401), and every answer
 * is the envelope {code, msg, data} with code 200 for success.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qcloud.tuicore.net.NetHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

public class StandInServer {

    public static final int DEFAULT_PORT = 8990;
    static final Gson GSON = new Gson();

    /** A refusal with the envelope's code and message. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request, after the transport has checked and decrypted it. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] raw;
        public final String contentType;
        /** The decrypted JSON body of a POST/PUT, or an empty object. */
        public JsonObject body = new JsonObject();
        /** The user that the token names, or null on an open endpoint. */
        public String userId;

        Call(String method, String path, Map<String, String> query, byte[] raw, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.raw = raw;
            this.contentType = contentType;
        }

        public String str(String name) {
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : query.get(name);
        }
    }

    /** An answer with its own message in the envelope. */
    public static class Reply {
        final Object data;
        final String msg;

        public Reply(Object data, String msg) {
            this.data = data;
            this.msg = msg;
        }
    }

    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static class Route {
        final String method;
        final String pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }
    }

    public final Store store;
    private final HttpServer http;
    private final PrivateKey privateKey;
    private final List<Route> routes = new ArrayList<>();
    public final String baseUrl;

    private StandInServer(int port, Path data) throws Exception {
        store = new Store(data);
        byte[] key = Base64.getDecoder().decode(Files.readString(data.resolve("rsa_private_key.txt")).trim());
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        OfficeApi.register(this);
        EmoticonApi.register(this, data);
    }

    /** Starts a server on the port (0 picks a free one), seeded from stubs/data. */
    public static StandInServer start(int port) throws Exception {
        // Another run on this machine may hold the port for a while: wait for it, up to two minutes.
        for (int attempt = 0; ; attempt++) {
            try {
                StandInServer server = new StandInServer(port, Paths.get("stubs", "data"));
                server.http.start();
                return server;
            } catch (BindException e) {
                if (attempt == 600) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server listening on " + server.baseUrl);
    }

    /** An office endpoint: the answer goes into the {code, msg, data} envelope. */
    void route(String method, String pattern, boolean open, Handler handler) {
        routes.add(new Route(method, pattern, open, handler));
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Call call = new Call(method, path, query, raw, contentType == null ? "" : contentType);
            if (path.startsWith("files/") && method.equals("GET")) {
                byte[] file = store.files.get(path.substring("files/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file, "application/octet-stream");
                return;
            }
            if (path.equals("upload") && method.equals("POST")) {
                try {
                    send(exchange, 200, GSON.toJson(Map.of("key", OfficeApi.upload(this, call))));
                } catch (ApiError e) {
                    send(exchange, 401, GSON.toJson(Map.of("error", e.getMessage())));
                }
                return;
            }
            if (path.startsWith("im/")) {
                send(exchange, 200, GSON.toJson(ChatService.answer(this, path.substring(3), call)));
                return;
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object data = dispatch(exchange, call);
                envelope.put("data", data instanceof Reply ? ((Reply) data).data : data);
                envelope.put("code", 200);
                envelope.put("msg", data instanceof Reply ? ((Reply) data).msg : "success");
            } catch (ApiError e) {
                envelope.put("code", e.code);
                envelope.put("msg", e.getMessage());
            }
            send(exchange, 200, GSON.toJson(envelope));
        } catch (Exception e) {
            log("error: " + e);
            send(exchange, 500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private Object dispatch(HttpExchange exchange, Call call) throws Exception {
        for (Route route : routes) {
            Map<String, String> params = match(route, call);
            if (params == null) {
                continue;
            }
            call.query.putAll(params);
            if (call.method.equals("GET")) {
                checkSignature(call.query);
            } else if ((call.method.equals("POST") || call.method.equals("PUT")) && call.contentType.contains("json")) {
                call.body = GSON.fromJson(decrypt(new String(call.raw, StandardCharsets.UTF_8)), JsonObject.class);
            }
            if (!route.open) {
                call.userId = store.tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
                if (call.userId == null) {
                    throw new ApiError(401, "登录已过期");
                }
            }
            return route.handler.handle(call);
        }
        throw new ApiError(404, "接口不存在: " + call.method + " " + call.path);
    }

    private static Map<String, String> match(Route route, Call call) {
        if (!route.method.equals(call.method)) {
            return null;
        }
        String[] want = route.pattern.split("/");
        String[] have = call.path.split("/");
        if (want.length != have.length) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].startsWith("{")) {
                params.put(want[i].substring(1, want[i].length() - 1), have[i]);
            } else if (!want[i].equals(have[i])) {
                return null;
            }
        }
        return params;
    }

    private static void checkSignature(Map<String, String> query) {
        String sign = query.get(NetHelper.FIELD_SIGN);
        if (sign == null || query.get(NetHelper.FIELD_NONCE) == null || !sign.equals(NetHelper.generateSignature(query))) {
            throw new ApiError(403, "签名错误");
        }
    }

    private String decrypt(String text) throws Exception {
        byte[] data = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 128) {
            out.write(cipher.doFinal(data, offset, Math.min(128, data.length - offset)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
