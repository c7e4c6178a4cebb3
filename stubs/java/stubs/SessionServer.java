package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the diagnostics dashboard (live-session) server, which can't be had here: TLS on
 * 127.0.0.1 with the certificate of StubTls, speaking the line protocol of unnamed.RddConnectionClient.
 * It answers each CONNECT with the reply set (CONNECTED by default), records every line the device
 * sends, and lets a test send lines (commands, HEARTBEAT, DISCONNECT) to the device.
 */
public class SessionServer implements AutoCloseable {
    public final SSLServerSocket server;
    public final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
    public volatile String connectReply = "CONNECTED";
    volatile Socket client;
    volatile Writer out;

    public SessionServer() throws Exception {
        server = (SSLServerSocket) StubTls.serverContext().getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::run, "SessionServer");
        accept.setDaemon(true);
        accept.start();
    }

    public String url() {
        return "https://127.0.0.1:" + server.getLocalPort() + "/rdd/session";
    }

    void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    received.add(line);
                    if (line.startsWith("CONNECT ")) {
                        send(connectReply);
                        if (!connectReply.startsWith("CONNECTED")) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // the device or the test closed the session
            }
        }
    }

    /** The next line from the device, or null after 20 s. */
    public String take() throws InterruptedException {
        return received.poll(20, TimeUnit.SECONDS);
    }

    public synchronized void send(String line) throws IOException {
        out.write(line + "\n");
        out.flush();
    }

    /** Ends the current session from the server side. */
    public void hangUp() throws IOException {
        if (client != null) {
            client.close();
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        hangUp();
    }
}
