package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the MVSI speed-test and ping servers, which can't be had here, on 127.0.0.1:
 * GET /download?bytes=N sends N bytes, POST /upload reads the body and answers 200, and the same port
 * takes the TCP connects that the ping times. Counts the bytes sent and received.
 */
public class SpeedTestServer implements AutoCloseable {
    public final AtomicLong downloaded = new AtomicLong();
    public final AtomicLong uploaded = new AtomicLong();
    private final HttpServer server;

    public SpeedTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/download", this::download);
        server.createContext("/upload", ex -> {
            long n = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = ex.getRequestBody()) {
                for (int r; (r = in.read(buffer)) > 0; ) {
                    n += r;
                }
            }
            uploaded.addAndGet(n);
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
    }

    private void download(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        long bytes = 0;
        if (uri.getQuery() != null && uri.getQuery().startsWith("bytes=")) {
            bytes = Long.parseLong(uri.getQuery().substring(6));
        }
        ex.sendResponseHeaders(200, bytes);
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = ex.getResponseBody()) {
            for (long left = bytes; left > 0; left -= buffer.length) {
                out.write(buffer, 0, (int) Math.min(left, buffer.length));
            }
        }
        downloaded.addAndGet(bytes);
    }

    /** The speed-test server's base URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The ping server's address (host:port). */
    public String pingAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
