package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Stand-in for the carrier's remote SIM unlock server, which can't be had here; HTTP on 127.0.0.1.
 * POST /unlock {"request": base64 of the modem's request blob} is answered {"simlockData": base64
 * of "UNLOCK:" + the request}, or 403 while {@link #refuse} is set. POST /internetcheck is answered
 * {"status":"ok"}. The unlock requests received are kept in {@link #requests}.
 */
public class UnlockServer implements AutoCloseable {
    public final HttpServer server;
    public final List<String> requests = new ArrayList<>();
    public volatile boolean refuse;

    public UnlockServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/unlock", this::unlock);
        server.createContext("/internetcheck", exchange -> answer(exchange, 200, "{\"status\":\"ok\"}"));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    void unlock(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request;
        try {
            request = new String(Base64.getDecoder().decode(new JSONObject(body).getString("request")), StandardCharsets.UTF_8);
        } catch (JSONException e) {
            answer(exchange, 400, "{}");
            return;
        }
        synchronized (requests) {
            requests.add(request);
        }
        if (refuse) {
            answer(exchange, 403, "{}");
        } else {
            String blob = Base64.getEncoder().encodeToString(("UNLOCK:" + request).getBytes(StandardCharsets.UTF_8));
            answer(exchange, 200, "{\"simlockData\":\"" + blob + "\"}");
        }
    }

    static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
