/*
 * Records a request only after its reply is sent, so take() may give null after 20 seconds of
 * nothing; paths with no reply get 200 with no body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the diagnostics registration and report server, which can't be had here: HTTPS on
 * 127.0.0.1 with the certificate of StubTls. Every POST is recorded (path, headers, body) and
 * answered 200 with the reply set for its path ("RS:OK" for /register by default).
 */
public class RddServer implements AutoCloseable {
    public static class Request {
        public final String path;
        public final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    public final HttpsServer server;
    public final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
    public final Map<String, String> replies = new TreeMap<String, String>();

    public RddServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubTls.serverContext()));
        server.createContext("/", this::serve);
        replies.put("/register", "RS:OK");
        replies.put("/report", "OK");
        server.start();
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public Request take() throws InterruptedException {
        return requests.poll(20, TimeUnit.SECONDS);
    }

    void serve(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(path, body.toString(StandardCharsets.UTF_8.name()));
        for (Map.Entry<String, java.util.List<String>> header : exchange.getRequestHeaders().entrySet()) {
            // Only the first value of each header is kept.
            request.headers.put(header.getKey(), header.getValue().get(0));
        }
        String reply = replies.containsKey(path) ? replies.get(path) : "";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        requests.add(request);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
