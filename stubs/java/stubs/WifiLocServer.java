package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the wifiloc servers, which can't be had here, on 127.0.0.1: the IP echo (GET /ip gives
 * {"ip": the caller's address}), the connectivity check (GET /generate_204 answers 204) and the upload
 * server (POST /wifiloc/events keeps each body and answers 200).
 */
public class WifiLocServer implements AutoCloseable {
    public final List<String> uploads = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public WifiLocServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ip", ex -> send(ex, 200,
                "{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}"));
        server.createContext("/generate_204", ex -> send(ex, 204, null));
        server.createContext("/wifiloc/events", ex -> {
            uploads.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(ex, 200, "");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, body == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
