package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the carrier's Wi-Fi calling report server (reports.example), which can't be had
 * here: HTTPS on 127.0.0.1 with the stand-ins' self-signed certificate (StubTls). POST
 * /upload/vowifi keeps each body in {@link #uploads} and answers {@link #status}; any other path
 * answers 200 (the reachability check).
 */
public class ReportServer implements AutoCloseable {
    public final HttpsServer server;
    public final List<String> uploads = new ArrayList<>();
    public volatile int status = 200;

    public ReportServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubTls.serverContext()));
        server.createContext("/", this::serve);
        server.start();
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        if ("/upload/vowifi".equals(exchange.getRequestURI().getPath())) {
            synchronized (uploads) {
                uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            code = status;
        }
        byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
