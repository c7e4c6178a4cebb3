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
 * Stand-in for a relying party's web server that publishes its FIDO AppID trusted facets list
 * (FIDO AppID and Facet spec) over HTTPS on 127.0.0.1, with the certificate of StubTls.
 * GET /facets answers the list (application/fido.trusted-apps+json, an Expires header);
 * GET /moved answers a 302 to /facets, with FIDO-AppID-Redirect-Authorized: true when
 * redirectAuthorized is set. Counts the requests it served.
 */
public class TrustedFacetsServer implements AutoCloseable {
    public final HttpsServer server;
    public volatile String facetsJson = "{\"trustedFacets\":[]}";
    public volatile boolean redirectAuthorized = true;
    public final List<String> requests = new ArrayList<>();

    public TrustedFacetsServer() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(StubTls.serverContext()));
        } catch (Exception e) {
            throw new IOException(e);
        }
        server.createContext("/", this::serve);
        server.start();
    }

    public String url(String path) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(path + " Accept=" + exchange.getRequestHeaders().getFirst("Accept"));
        }
        if (path.equals("/moved")) {
            exchange.getResponseHeaders().add("Location", url("facets"));
            if (redirectAuthorized) {
                exchange.getResponseHeaders().add("FIDO-AppID-Redirect-Authorized", "true");
            }
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] body = facetsJson.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/fido.trusted-apps+json");
        exchange.getResponseHeaders().add("Expires", "Thu, 01 Jan 2099 00:00:00 GMT");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
