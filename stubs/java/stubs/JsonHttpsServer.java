package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for a carrier JSON-over-HTTPS gateway that can't be had here (the setup-wizard T&C server, the SPC
 * server): serves HTTPS on 127.0.0.1 with the self-signed certificate of StubTls
 * (CN and SAN 127.0.0.1). A POST to .../name answers the JSON set with answer(name, json) (or made
 * from the request body by answerWith), 404 when none is set; each request body is kept in requests. StubTls.trustOnDevice() makes the JVM trust the certificate,
 * as a phone trusts its CA store.
 */
public class JsonHttpsServer implements AutoCloseable {

    public final HttpsServer server;
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** Answers computed from the request body, taken before answers. */
    public final Map<String, java.util.function.Function<String, String>> responders = new ConcurrentHashMap<>();
    /** "name body" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public JsonHttpsServer() throws Exception {
        SSLContext ssl = StubTls.serverContext();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL, ending in "/". */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public JsonHttpsServer answer(String name, String json) {
        answers.put(name, json);
        return this;
    }

    public JsonHttpsServer answerWith(String name, java.util.function.Function<String, String> responder) {
        responders.put(name, responder);
        return this;
    }

    /** The bodies of the requests to name. */
    public List<String> bodies(String name) {
        List<String> out = new CopyOnWriteArrayList<>();
        for (String r : requests) {
            if (r.startsWith(name + " ")) {
                out.add(r.substring(name.length() + 1));
            }
        }
        return out;
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String request;
        try (InputStream in = exchange.getRequestBody()) {
            request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        requests.add(name + " " + request);
        java.util.function.Function<String, String> responder = responders.get(name);
        String json = responder != null ? responder.apply(request) : answers.get(name);
        if (json == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
