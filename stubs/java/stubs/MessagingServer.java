package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push-messaging server, which can't be had here: HTTP on 127.0.0.1.
 * POST /authenticate {token} answers 200 with a new server token in X-Auth-Token (kept for that FCM
 * token); /register and /ack take a JSON body only with an X-Auth-Token it issued (else 401) and keep
 * it: registrations by FCM token, acks in arrival order. register answers {"result":"success"}.
 */
public class MessagingServer implements AutoCloseable {
    public final HttpServer server;
    /** Server token -> the FCM token it was issued for. */
    public final Map<String, String> serverTokens = new ConcurrentHashMap<>();
    /** FCM token -> the last register-device request sent with it. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    public final List<JsonObject> acks = new CopyOnWriteArrayList<>();

    public MessagingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    void serve(HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, null);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/authenticate") && body.has("token")) {
            String serverToken = "server-" + (serverTokens.size() + 1);
            serverTokens.put(serverToken, body.get("token").getAsString());
            exchange.getResponseHeaders().add("X-Auth-Token", serverToken);
            answer(exchange, 200, "{}");
        } else if (!serverTokens.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token")))) {
            answer(exchange, 401, null);
        } else if (path.equals("/register") && body.has("token")) {
            registrations.put(body.get("token").getAsString(), body);
            answer(exchange, 200, "{\"result\":\"success\"}");
        } else if (path.equals("/ack") && body.has("deliveryId")) {
            acks.add(body);
            answer(exchange, 200, "{\"result\":\"success\"}");
        } else {
            answer(exchange, 404, null);
        }
    }

    static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
