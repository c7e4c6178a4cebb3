/*
 * Opens a plain or TLS socket, sends the HTTP upgrade request and accepts only a 101 reply, then
 * writes masked frames; only the handshake reply is ever read. sendText and sendBinary return
 * false until connect succeeds. disconnect sends a close frame and drops the socket, so a new
 * connect is needed after it. The socket and stream are shared state, guarded by the instance
 * lock.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.net.ssl.SSLSocketFactory;

/**
 * The remote-view session's socket: a WebSocket (RFC 6455) client that sends text and binary
 * messages (masked, as a client must). ws:// and wss:// URLs are taken.
 */
public class WebSocketClient {
    private final SecureRandom random = new SecureRandom();
    private Socket socket;
    private OutputStream out;

    /** Opens the socket and does the upgrade handshake; false when either fails. */
    public synchronized boolean connect(String url) {
        try {
            URI uri = URI.create(url);
            boolean secure = "wss".equalsIgnoreCase(uri.getScheme());
            int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
            socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port)
                    : new Socket(uri.getHost(), port);
            out = socket.getOutputStream();
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                path += "?" + uri.getRawQuery();
            }
            // The key is 16 random bytes in Base64, as RFC 6455 requires; the Host header always
            // names the port, even the default one.
            String request = "GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + port
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
                    + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
            out.write(request.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            String status = readHeaders(socket.getInputStream());
            // Any status other than 101, including an empty head when the server closes at once,
            // counts as a refusal.
            if (!status.startsWith("HTTP/1.1 101")) {
                RemoteLog.warn("websocket upgrade refused: " + status);
                disconnect();
                return false;
            }
            return true;
        } catch (IOException | RuntimeException e) {
            RemoteLog.warn("websocket connect failed: " + e.getMessage());
            // disconnect clears whatever socket and stream were set, so a failed connect leaves
            // isConnected false.
            disconnect();
            return false;
        }
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public boolean sendText(String text) {
        return send(0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    public boolean sendBinary(byte[] data) {
        return send(0x2, data);
    }

    /** Sends a close frame and closes the socket. */
    public synchronized void disconnect() {
        if (socket == null) {
            return;
        }
        // The close frame goes out before the close; if sending it fails, that is only logged and
        // the socket is still closed.
        send(0x8, new byte[0]);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }

    private synchronized boolean send(int opcode, byte[] payload) {
        if (out == null) {
            return false;
        }
        try {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x80 | opcode);
            int length = payload.length;
            if (length < 126) {
                // The 0x80 bit is the mask flag, which every client frame sets; lengths up to 125
                // fit in this same byte.
                frame.write(0x80 | length);
            } else if (length < 65536) {
                frame.write(0x80 | 126);
                // For 300 bytes this writes 0xFE, 0x01, 0x2C, because write keeps only the low 8
                // bits of each int.
                frame.write(length >>> 8);
                frame.write(length);
            } else {
                frame.write(0x80 | 127);
                // Eight length bytes, most significant first; since the length is an int, the top
                // four are zero.
                for (int shift = 56; shift >= 0; shift -= 8) {
                    frame.write((int) ((long) length >>> shift));
                }
            }
            byte[] mask = new byte[4];
            random.nextBytes(mask);
            frame.write(mask);
            for (int i = 0; i < length; i++) {
                frame.write(payload[i] ^ mask[i % 4]);
            }
            out.write(frame.toByteArray());
            out.flush();
            return true;
        } catch (IOException e) {
            RemoteLog.warn("websocket send failed: " + e.getMessage());
            return false;
        }
    }

    /** Reads the response head up to its blank line; returns the status line. */
    private static String readHeaders(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            // Reading one byte at a time and stopping at the blank line that ends the head
            // consumes nothing beyond it.
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        int end = head.indexOf("\r\n");
        // Only the status line is returned, such as HTTP/1.1 101 Switching Protocols; the other
        // headers are dropped.
        return end < 0 ? head.toString() : head.substring(0, end);
    }
}
