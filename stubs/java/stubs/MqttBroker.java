package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the MVSI MQTT broker, which can't be had here: a minimal MQTT 3.1.1 broker on
 * 127.0.0.1 that accepts every client (CONNACK 0), acknowledges QoS-1 publishes (PUBACK), answers
 * pings and keeps each published message (topic and text) for the test to read. No subscriptions.
 */
public class MqttBroker implements AutoCloseable {
    public static final class Message {
        public final String topic;
        public final String text;

        Message(String topic, String text) {
            this.topic = topic;
            this.text = text;
        }
    }

    public final List<Message> messages = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public MqttBroker() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    Thread t = new Thread(() -> serve(client));
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public String uri() {
        return "tcp://127.0.0.1:" + server.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int header = in.read();
                if (header < 0) {
                    return;
                }
                int length = 0;
                int shift = 0;
                int b;
                do {
                    b = in.readUnsignedByte();
                    length |= (b & 0x7f) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                byte[] body = new byte[length];
                in.readFully(body);
                switch (header >> 4) {
                    case 1: // CONNECT
                        out.write(new byte[] {0x20, 2, 0, 0});
                        break;
                    case 3: { // PUBLISH
                        int qos = (header >> 1) & 3;
                        int topicLength = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
                        String topic = new String(body, 2, topicLength, StandardCharsets.UTF_8);
                        int pos = 2 + topicLength;
                        if (qos > 0) {
                            out.write(new byte[] {0x40, 2, body[pos], body[pos + 1]});
                            pos += 2;
                        }
                        messages.add(new Message(topic, new String(body, pos, length - pos, StandardCharsets.UTF_8)));
                        break;
                    }
                    case 12: // PINGREQ
                        out.write(new byte[] {(byte) 0xd0, 0});
                        break;
                    case 14: // DISCONNECT
                        return;
                    default:
                        break;
                }
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
