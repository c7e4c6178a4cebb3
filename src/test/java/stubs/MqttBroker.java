/*
 * Starts a mosquitto process on a free loopback port from a temporary config and waits until the
 * port accepts connections. It then connects a Paho client that subscribes to every topic and
 * appends each delivery to a thread-safe list. Tests read deliveries through messages, whose size
 * call pauses briefly after an idle spell so in-flight messages can land. close disconnects the
 * subscriber and then destroys the process.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The MVSI MQTT broker for the tests: Debian's mosquitto (installed by .ci/run), started on
 * 127.0.0.1 with anonymous clients allowed. A subscriber to every topic keeps each published
 * message (topic and text) for the test to read.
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

    /**
     * Appended on Paho's callback thread while the test thread reads, hence the copy-on-write
     * list.
     */
    private final List<Message> received = new CopyOnWriteArrayList<>();
    /**
     * Time in nanoseconds of the last size call; only size reads and writes it.
     */
    private long lastRead;

    /** What the broker has delivered; a read first lets messages still on their way arrive. */
    public final List<Message> messages = new AbstractList<Message>() {
        @Override
        public Message get(int index) {
            return received.get(index);
        }

        @Override
        public int size() {
            // More than 0.5 s since the last size call counts as a fresh read, so it waits 100 ms
            // first. Repeated reads inside a loop, such as an index loop calling size each round,
            // do not wait each time.
            if (System.nanoTime() - lastRead > 500_000_000L) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag rather than dropping it, then returns the size
                    // anyway.
                    Thread.currentThread().interrupt();
                }
            }
            lastRead = System.nanoTime();
            return received.size();
        }
    };

    private final int port;
    private final Process broker;
    private final MqttClient subscriber;

    public MqttBroker() throws IOException, MqttException, InterruptedException {
        // Binding port 0 and closing it picks a loopback port that is free at that moment for
        // mosquitto to bind.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        File config = File.createTempFile("mosquitto", ".conf");
        config.deleteOnExit();
        // The config opens a single listener on that port, bound to loopback only, and lets
        // clients connect without credentials.
        Files.write(config.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\n").getBytes(StandardCharsets.UTF_8));
        broker = new ProcessBuilder(new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto", "-c", config.getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls until the broker accepts. Each try waits up to 200 ms to connect, failures are 100
        // ms apart, and the failure at i = 51, the 52nd, is thrown.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", port), 200);
                break;
            } catch (IOException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
        subscriber = new MqttClient(uri(), "test-subscriber", new MemoryPersistence());
        subscriber.connect();
        // Subscribes to the wildcard # at QoS 1, and each payload is decoded as UTF-8 text.
        subscriber.subscribe("#", 1, (topic, message) ->
                received.add(new Message(topic, new String(message.getPayload(), StandardCharsets.UTF_8))));
    }

    public String uri() {
        return "tcp://127.0.0.1:" + port;
    }

    @Override
    public void close() throws MqttException {
        // The finally block destroys the broker process even if disconnecting the subscriber
        // throws.
        try {
            subscriber.disconnect();
            subscriber.close();
        } finally {
            broker.destroy();
        }
    }
}
