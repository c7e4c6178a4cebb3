package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the echo REST server (call-drop, FRC and drive-test reports), which can't be had
 * here: on 127.0.0.1, POST /api/auth/login takes {"username","password"} and answers a JWT
 * {"token"}; every other POST needs "Authorization: Bearer <token>" and is kept in {@link #received}
 * as "path imei body". Tests point EchoLib at it through ExtendedEchoAPI (the EXTENDED environment).
 */
public class EchoServer implements AutoCloseable {
    public static final String TOKEN = "jwt-test-token";
    public final String user;
    public final String password;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;

    public EchoServer(String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/api/auth/login")) {
            boolean ok = body.contains("\"username\":\"" + user + "\"") && body.contains("\"password\":\"" + password + "\"");
            answer(exchange, ok ? 200 : 401, ok ? "{\"token\":\"" + TOKEN + "\"}" : "{}");
        } else if (!("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "{}");
        } else {
            received.add(path + " " + exchange.getRequestHeaders().getFirst("imei") + " " + body);
            answer(exchange, 200, "{}");
        }
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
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
