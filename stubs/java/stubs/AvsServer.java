package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the AVS allow-list server, which can't be had here: HTTPS on 127.0.0.1 with the key of
 * the app's res/raw/avs_cert (stubs/java/stubs/avs/avs-key.pk8). A POST of {"request":[{"id",
 * "fingerprints"}]} is answered from its records: [{"id","api"}] for each id whose fingerprint it
 * holds, signed in the "Digest" header (SHA-1 of the body, RSA with the private key). With
 * unavailable set it answers {"status":"503"}; with forged set, a body that its Digest does not match. clientContext() is the trust a phone has in its CA store.
 */
public class AvsServer implements AutoCloseable {
    public static final File KEY = new File("stubs/java/stubs/avs/avs-key.pk8");
    public static final File CERT = new File("src/main/res/raw/avs_cert");

    /** id -> fingerprint -> api list (JSON array) */
    public final Map<String, Map<String, String>> records = new HashMap<>();
    public final List<String> requests = new ArrayList<>();
    public final List<String> requestDigests = new ArrayList<>();
    public boolean unavailable;
    /** When set, sent in place of the signed answer (a body that its Digest does not match). */
    public String forged;
    public final HttpsServer server;
    final PrivateKey key;
    final Certificate cert;

    public AvsServer() throws Exception {
        key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Files.readAllBytes(KEY.toPath())));
        cert = CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Files.readAllBytes(CERT.toPath())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("avs", key, "avs".toCharArray(), new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "avs".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
        server.start();
    }

    public void record(String id, String fingerprint, String apis) {
        records.computeIfAbsent(id, k -> new HashMap<>()).put(fingerprint, apis);
    }

    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/avs/v1/apis";
    }

    /** An SSL context that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("avs", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl;
    }

    void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
        requests.add(body);
        requestDigests.add(exchange.getRequestHeaders().getFirst("Digest"));
        String answer;
        try {
            if (unavailable) {
                answer = new JSONObject().put("status", "503").toString();
            } else {
                JSONArray out = new JSONArray();
                JSONArray request = new JSONObject(body).getJSONArray("request");
                for (int i = 0; i < request.length(); i++) {
                    JSONObject item = request.getJSONObject(i);
                    Map<String, String> byPrint = records.get(item.getString("id"));
                    JSONArray prints = item.getJSONArray("fingerprints");
                    for (int j = 0; byPrint != null && j < prints.length(); j++) {
                        String apis = byPrint.get(prints.getString(j));
                        if (apis != null) {
                            out.put(new JSONObject().put("id", item.getString("id")).put("api", new JSONArray(apis)));
                            break;
                        }
                    }
                }
                answer = out.toString();
            }
            byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, key);
            String digest = Base64.getEncoder().withoutPadding().encodeToString(
                    rsa.doFinal(MessageDigest.getInstance("SHA-1").digest(bytes)));
            exchange.getResponseHeaders().add("Digest", digest);
            if (forged != null) {
                bytes = forged.getBytes(StandardCharsets.US_ASCII);
            }
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
