package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;


/**
 * Stand-in for the FIDO (UAF) server's JSON REST API, which can't be had here. It serves
 * POST /reg and /auth over HTTPS on 127.0.0.1, with the certificate of {@link StubTls} (the host
 * trusts it through StubTls.trustOnDevice(), as a phone trusts its CA store), and keeps, per user (the "user" value of the request's
 * sessionData; none gives HTTP 401), the registrations made through it.
 * <ul>
 * <li>INIT_REG / INIT_AUTH: checks the client's message (version 1.0, a uaf protocol) and answers a
 * UAF Reg / Auth request with a fresh challenge; an Auth request's policy offers each of the user's
 * keys (AAID and KeyID), and a transact's transactionId is the text/plain transaction to confirm.</li>
 * <li>FINISH_REG / FINISH_AUTH: checks the UAF response: its serverData, the challenge in its
 * fcParams and the final-challenge hash, AAID and KeyID in its assertion, and the assertion's
 * signature (UAF raw ECDSA P-256 or RSA PKCS#1 SHA-256, as the authenticator states): a
 * registration (surrogate attestation, signed by its new key) is kept with its public key, an
 * authentication must be signed by a kept key.</li>
 * <li>START_OOB_REG / START_OOB_AUTH give a QR code (data and PNG) and a status handle; STATUS_OOB_*
 * answers 4005 (pending) until the handle is in {@link #completedOob} (a test marks it, or a second
 * device finishes), then 4000 with the session; CANCEL_STATUS_OOB_* ends it.</li>
 * <li>INIT_OOB_* / FINISH_OOB_*: the second device that scanned the code, without a session: the QR
 * data in its message (INIT) or the oobRefId (FINISH) names the session's user; then as INIT/FINISH_*,
 * and a finished one completes the QR session.</li>
 * <li>LIST_REG, UPDATE_REG (rename), DELETE_REG (one handle or all: answers the UAF Dereg
 * request), LIST_OOB_AUTH (the user's QR authentications still pending, with their time left and
 * notification text), FETCH_USER_DATA (the user's name and registrations) and PURGE_USER_DATA.</li>
 * </ul>
 * Status codes: 4000 done, 4430 no such user, 4491 no such registration, 4400 a bad request.
 * The requests it got are kept in {@link #requests}.
 */
public class FidoServer implements AutoCloseable {
    public static final String APP_ID = "android:apk-key-hash:test";
    /** The relying party's AppID sent in its UAF requests (a test may point it at a trusted-facets URL). */
    public volatile String appID = APP_ID;

    public static class Registration {
        public String handle;
        public String aaid;
        public String keyID;
        public String authenticatorName;
        public String deviceId;
        public String deviceInfo;
        public PublicKey publicKey;
    }

    public final HttpsServer server;
    public final Map<String, List<Registration>> registrations = new HashMap<>();
    public final Map<String, String> challenges = new HashMap<>();
    public final List<JsonObject> requests = new ArrayList<>();
    /** Out-of-band (QR) sessions: status handle to user, and those a second device completed. */
    public final Map<String, String> oobSessions = new HashMap<>();
    public final java.util.Set<String> completedOob = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    /** QR authentications: status handle to what LIST_OOB_AUTH tells of it (rawData, expiry, text). */
    public final Map<String, JsonObject> oobAuths = new HashMap<>();
    /** How long a QR session stays pending. */
    public static final long OOB_LIFETIME_MS = 300_000;

    public FidoServer() throws IOException {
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

    public synchronized List<Registration> registrationsOf(String user) {
        return registrations.computeIfAbsent(user, u -> new ArrayList<>());
    }

    /** A registration made beforehand, as an earlier session would have left it. */
    public synchronized Registration addRegistration(String user, String aaid, String keyID, String name) {
        Registration reg = new Registration();
        reg.aaid = aaid;
        reg.keyID = keyID;
        reg.authenticatorName = name;
        reg.deviceId = "device-1";
        reg.deviceInfo = "Test device";
        reg.handle = b64(("[\"uaf\",\"" + aaid + "\",\"" + keyID + "\"]").getBytes(StandardCharsets.UTF_8));
        registrationsOf(user).add(reg);
        return reg;
    }

    synchronized void serve(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        requests.add(request);
        JsonObject session = request.has("sessionData") ? request.getAsJsonObject("sessionData") : null;
        String oobUser = oobUser(request);
        if (oobUser != null) {
            // A second device that scanned the QR code has no session: the QR session names the user.
            session = new JsonObject();
            session.addProperty("user", oobUser);
        }
        if (session == null || !session.has("user")) {
            exchange.sendResponseHeaders(401, 0);
            exchange.getResponseBody().close();
            exchange.close();
            return;
        }
        String user = session.get("user").getAsString();
        JsonObject response;
        try {
            response = answer(request.get("operation").getAsString(), user, request);
        } catch (RuntimeException e) {
            response = status("4400");
            response.addProperty("reason", String.valueOf(e.getMessage()));
        }
        response.addProperty("id", request.has("correlationId") ? request.get("correlationId").getAsString() : UUID.randomUUID().toString());
        byte[] body = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.getResponseHeaders().add("NNL-API-Server-Processing-Time", "1");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** The user of the QR session that a second device's INIT_OOB_* (its oobData) or FINISH_OOB_* (oobRefId) names. */
    String oobUser(JsonObject request) {
        String operation = request.has("operation") ? request.get("operation").getAsString() : "";
        String handle = null;
        if (operation.startsWith("INIT_OOB_")) {
            String oobData = decodeMessage(request.get("request").getAsString()).get("oobData").getAsString();
            handle = oobData.substring(oobData.lastIndexOf('|') + 1);
        } else if (operation.startsWith("FINISH_OOB_") && request.has("oobRefId")) {
            handle = request.get("oobRefId").getAsString();
        }
        return handle == null ? null : oobSessions.get(handle);
    }

    JsonObject answer(String operation, String user, JsonObject request) {
        if (operation.startsWith("INIT_OOB_") || operation.startsWith("FINISH_OOB_")) {
            // The second device runs the plain registration / authentication for the QR session's user.
            boolean init = operation.startsWith("INIT_");
            String handle = init ? decodeMessage(request.get("request").getAsString()).get("oobData").getAsString().replaceAll(".*\\|", "")
                    : request.get("oobRefId").getAsString();
            JsonObject response = answer(operation.replace("_OOB", ""), user, request);
            if (!"4000".equals(response.get("statusCode").getAsString())) {
                return response;
            }
            JsonObject message = decodeMessage(init ? response.get("message").getAsString() : encodeMessage(operation, "[]"));
            message.addProperty("operation", operation);
            message.addProperty("oobRefId", handle);
            if (!init) {
                message.remove("protocolMessage");
                message.addProperty("userName", user);
                completedOob.add(handle);
            }
            response.addProperty("message", b64(message.toString().getBytes(StandardCharsets.UTF_8)));
            return response;
        }
        switch (operation) {
            case "INIT_REG":
            case "INIT_AUTH": {
                JsonObject client = decodeMessage(request.get("request").getAsString());
                if (!"1.0".equals(client.get("version").getAsString()) || !client.getAsJsonObject("sdk").toString().contains("uaf_1.0")) {
                    return status("4400");
                }
                boolean reg = operation.equals("INIT_REG");
                if (!reg && registrationsOf(user).isEmpty()) {
                    return status("4430");
                }
                String serverData = UUID.randomUUID().toString();
                String challenge = b64(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                challenges.put(user, serverData + " " + challenge);
                JsonObject uaf = new JsonObject();
                JsonObject header = new JsonObject();
                JsonObject upv = new JsonObject();
                upv.addProperty("major", 1);
                upv.addProperty("minor", 0);
                header.add("upv", upv);
                header.addProperty("op", reg ? "Reg" : "Auth");
                header.addProperty("appID", appID);
                header.addProperty("serverData", serverData);
                uaf.add("header", header);
                uaf.addProperty("challenge", challenge);
                if (reg) {
                    uaf.addProperty("username", user);
                }
                JsonObject policy = JsonParser.parseString("{\"accepted\":[[{\"aaid\":[]}]]}").getAsJsonObject();
                if (!reg) {
                    // Each of the user's keys is one accepted choice.
                    JsonArray accepted = new JsonArray();
                    for (Registration r : registrationsOf(user)) {
                        accepted.add(JsonParser.parseString("[{\"aaid\":[\"" + r.aaid + "\"],\"keyIDs\":[\"" + r.keyID + "\"]}]"));
                    }
                    policy.add("accepted", accepted);
                    if (request.has("transactionId")) {
                        JsonObject transaction = new JsonObject();
                        transaction.addProperty("contentType", "text/plain");
                        transaction.addProperty("content", b64(request.get("transactionId").getAsString().getBytes(StandardCharsets.UTF_8)));
                        JsonArray transactions = new JsonArray();
                        transactions.add(transaction);
                        uaf.add("transaction", transactions);
                    }
                }
                uaf.add("policy", policy);
                JsonArray uafRequest = new JsonArray();
                uafRequest.add(uaf);
                JsonObject response = status("4000");
                response.addProperty("message", encodeMessage(operation, uafRequest.toString()));
                return response;
            }
            case "FINISH_REG":
            case "FINISH_AUTH": {
                boolean reg = operation.equals("FINISH_REG");
                JsonObject client = decodeMessage(request.get("request").getAsString());
                JsonObject uaf = JsonParser.parseString(client.get("protocolMessage").getAsString()).getAsJsonArray().get(0).getAsJsonObject();
                String pending = challenges.remove(user);
                String serverData = uaf.getAsJsonObject("header").get("serverData").getAsString();
                String fcParams = uaf.get("fcParams").getAsString();
                JsonObject fc = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(fcParams), StandardCharsets.UTF_8)).getAsJsonObject();
                if (pending == null || !pending.equals(serverData + " " + fc.get("challenge").getAsString())) {
                    return status("4400");
                }
                byte[] assertion = Base64.getUrlDecoder().decode(uaf.getAsJsonArray("assertions").get(0).getAsJsonObject().get("assertion").getAsString());
                Map<Integer, byte[]> tags = new HashMap<>();
                readTlv(assertion, tags);
                if (!MessageDigest.isEqual(sha256(fcParams.getBytes(StandardCharsets.UTF_8)), tags.get(0x2E0A))) {
                    return status("4400");
                }
                String aaid = new String(tags.get(0x2E0B), StandardCharsets.UTF_8);
                String keyID = b64(tags.get(0x2E09));
                Registration signer = reg ? null : registrationsOf(user).stream().filter(r -> r.aaid.equals(aaid) && r.keyID.equals(keyID)).findFirst().orElse(null);
                if (!reg && signer == null) {
                    return status("4491");
                }
                PublicKey key = reg ? publicKey(tags) : signer.publicKey;
                if (key == null || !verify(key, tags.get(reg ? 0x3E03 : 0x3E04), tags.get(0x2E06))) {
                    return status("4400");
                }
                JsonObject response = status("4000");
                if (reg) {
                    Registration added = addRegistration(user, aaid, keyID, request.has("authenticatorName") ? request.get("authenticatorName").getAsString() : aaid);
                    added.publicKey = key;
                    JsonObject device = client.getAsJsonObject("device");
                    if (device != null && device.has("id")) {
                        added.deviceId = device.get("id").getAsString();
                    }
                    // The new registration's handle and name, so the app can let the user rename it.
                    JsonObject result = new JsonObject();
                    result.addProperty("handle", added.handle);
                    result.addProperty("authenticatorName", added.authenticatorName);
                    JsonArray results = new JsonArray();
                    results.add(result);
                    JsonObject additionalInfo = new JsonObject();
                    additionalInfo.add("authenticatorsResult", results);
                    response.add("additionalInfo", additionalInfo);
                } else {
                    response.addProperty("userName", user);
                }
                JsonObject sessionData = new JsonObject();
                sessionData.addProperty("user", user);
                sessionData.addProperty("token", UUID.randomUUID().toString());
                response.add("sessionData", sessionData);
                return response;
            }
            case "LIST_REG": {
                JsonArray list = new JsonArray();
                if (!request.has("protocolFamily") || "uaf".equals(request.get("protocolFamily").getAsString())) {
                    for (Registration reg : registrationsOf(user)) {
                        JsonObject item = new JsonObject();
                        JsonObject device = new JsonObject();
                        device.addProperty("id", reg.deviceId);
                        device.addProperty("info", reg.deviceInfo);
                        item.add("device", device);
                        JsonObject auth = new JsonObject();
                        auth.addProperty("handle", reg.handle);
                        auth.addProperty("aaid", reg.aaid);
                        auth.addProperty("authenticatorName", reg.authenticatorName);
                        JsonArray auths = new JsonArray();
                        auths.add(auth);
                        item.add("authenticators", auths);
                        list.add(item);
                    }
                }
                JsonObject response = status("4000");
                response.add("registrations", list);
                return response;
            }
            case "UPDATE_REG": {
                Registration reg = find(user, request.get("handle").getAsString());
                if (reg == null) {
                    return status("4491");
                }
                reg.authenticatorName = request.getAsJsonArray("regData").get(0).getAsJsonObject().get("authenticatorName").getAsString();
                return status("4000");
            }
            case "DELETE_REG": {
                List<Registration> deleted = new ArrayList<>();
                if (request.has("handle")) {
                    Registration reg = find(user, request.get("handle").getAsString());
                    if (reg == null) {
                        return status("4491");
                    }
                    deleted.add(reg);
                } else {
                    deleted.addAll(registrationsOf(user));
                }
                registrationsOf(user).removeAll(deleted);
                JsonArray authenticators = new JsonArray();
                for (Registration reg : deleted) {
                    JsonObject auth = new JsonObject();
                    auth.addProperty("aaid", reg.aaid);
                    auth.addProperty("keyID", reg.keyID);
                    authenticators.add(auth);
                }
                JsonObject dereg = JsonParser.parseString("{\"header\":{\"upv\":{\"major\":1,\"minor\":0},\"op\":\"Dereg\",\"appID\":\"" + appID + "\"}}").getAsJsonObject();
                dereg.add("authenticators", authenticators);
                JsonArray uafRequest = new JsonArray();
                uafRequest.add(dereg);
                JsonObject response = status("4000");
                response.addProperty("message", encodeMessage("DELETE_REG", uafRequest.toString()));
                return response;
            }
            case "START_OOB_REG":
            case "START_OOB_AUTH": {
                // The QR code that a second device scans: its data and its image (a PNG).
                String handle = UUID.randomUUID().toString();
                String rawData = (operation.endsWith("REG") ? "r|" : "a|") + handle;
                oobSessions.put(handle, user);
                if (operation.endsWith("AUTH")) {
                    JsonObject pending = new JsonObject();
                    pending.addProperty("rawData", rawData);
                    pending.addProperty("expires", System.currentTimeMillis() + OOB_LIFETIME_MS);
                    if (request.has("authNotificationText")) {
                        JsonObject transaction = new JsonObject();
                        transaction.addProperty("text", b64(request.get("authNotificationText").getAsString().getBytes(StandardCharsets.UTF_8)));
                        pending.add("transaction", transaction);
                    }
                    oobAuths.put(handle, pending);
                }
                JsonObject response = status("4000");
                JsonObject modeResult = new JsonObject();
                modeResult.addProperty("rawData", rawData);
                JsonObject qrCode = new JsonObject();
                qrCode.addProperty("qrImage", Base64.getEncoder().encodeToString(png()));
                modeResult.add("qrCode", qrCode);
                response.add("modeResult", modeResult);
                response.addProperty("oobStatusHandle", handle);
                return response;
            }
            case "STATUS_OOB_REG":
            case "STATUS_OOB_AUTH": {
                String handle = request.get("oobStatusHandle").getAsString();
                if (!oobSessions.containsKey(handle)) {
                    return status("4491");
                }
                if (!completedOob.contains(handle)) {
                    return status("4005");
                }
                oobSessions.remove(handle);
                JsonObject response = status("4000");
                response.addProperty("userName", user);
                JsonObject sessionData = new JsonObject();
                sessionData.addProperty("user", user);
                sessionData.addProperty("token", UUID.randomUUID().toString());
                response.add("sessionData", sessionData);
                return response;
            }
            case "CANCEL_STATUS_OOB_REG":
            case "CANCEL_STATUS_OOB_AUTH":
                return status(oobSessions.remove(request.get("oobStatusHandle").getAsString()) != null ? "4000" : "4491");
            case "LIST_OOB_AUTH": {
                JsonArray pendingAuths = new JsonArray();
                for (Map.Entry<String, String> session : oobSessions.entrySet()) {
                    JsonObject pending = oobAuths.get(session.getKey());
                    if (session.getValue().equals(user) && pending != null && !completedOob.contains(session.getKey())) {
                        JsonObject item = pending.deepCopy();
                        item.addProperty("remainingTimeMillis", String.valueOf(Math.max(0, item.remove("expires").getAsLong() - System.currentTimeMillis())));
                        pendingAuths.add(item);
                    }
                }
                JsonObject response = status("4000");
                response.add("pendingAuths", pendingAuths);
                return response;
            }
            case "FETCH_USER_DATA": {
                if (!registrations.containsKey(user)) {
                    return status("4430");
                }
                JsonObject response = answer("LIST_REG", user, new JsonObject());
                response.addProperty("userName", user);
                return response;
            }
            case "PURGE_USER_DATA":
                return status(registrations.remove(user) != null ? "4000" : "4430");
            default:
                return status("4400");
        }
    }

    Registration find(String user, String handle) {
        for (Registration reg : registrationsOf(user)) {
            if (reg.handle.equals(handle)) {
                return reg;
            }
        }
        return null;
    }

    static byte[] png() {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(21, 21, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject status(String code) {
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", code);
        return response;
    }

    static String encodeMessage(String operation, String protocolMessage) {
        JsonObject message = new JsonObject();
        message.addProperty("version", "1.0");
        message.addProperty("operation", operation);
        message.addProperty("protocol", "uaf");
        if (operation.equals("DELETE_REG")) {
            // A deletion may concern several protocols: one message per protocol.
            JsonObject uaf = new JsonObject();
            uaf.addProperty("protocol", "uaf");
            uaf.addProperty("protocolMessage", protocolMessage);
            JsonArray messages = new JsonArray();
            messages.add(uaf);
            message.add("protocolMessages", messages);
        } else {
            message.addProperty("protocolMessage", protocolMessage);
        }
        return b64(message.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject decodeMessage(String message) {
        return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(message), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * UAF TLV: 2-byte tag, 2-byte length, little-endian; the 0x3Exx tags are containers, kept whole
     * (tag and length too, as they are signed) besides their inner tags.
     */
    static void readTlv(byte[] data, Map<Integer, byte[]> tags) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.remaining() >= 4) {
            int start = buffer.position();
            int tag = buffer.getShort() & 0xFFFF;
            int length = buffer.getShort() & 0xFFFF;
            byte[] value = new byte[length];
            buffer.get(value);
            if ((tag & 0xFF00) == 0x3E00) {
                tags.put(tag, Arrays.copyOfRange(data, start, buffer.position()));
                readTlv(value, tags);
            } else {
                tags.put(tag, value);
            }
        }
    }

    /** The KRD's public key in its UAF encoding (0x2E0E's last two bytes): 0x100 a raw P-256 point, 0x102 RSA modulus and exponent. */
    static PublicKey publicKey(Map<Integer, byte[]> tags) {
        byte[] key = tags.get(0x2E0C);
        byte[] info = tags.get(0x2E0E);
        int encoding = (info[5] & 0xFF) | (info[6] & 0xFF) << 8;
        try {
            if (encoding == 0x100) {
                // The X.509 SubjectPublicKeyInfo header of an uncompressed P-256 point.
                byte[] header = java.util.HexFormat.of().parseHex("3059301306072a8648ce3d020106082a8648ce3d030107034200");
                byte[] spki = Arrays.copyOf(header, header.length + key.length);
                System.arraycopy(key, 0, spki, header.length, key.length);
                return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(spki));
            }
            return encoding != 0x102 ? null : KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                    new BigInteger(1, Arrays.copyOf(key, 256)), new BigInteger(1, Arrays.copyOfRange(key, 256, key.length))));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /** Whether the signature over the signed TLV is the key's (ECDSA as raw r|s, or RSA PKCS#1, SHA-256). */
    static boolean verify(PublicKey key, byte[] signed, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(key.getAlgorithm().equals("EC") ? "SHA256withECDSAinP1363Format" : "SHA256withRSA");
            verifier.initVerify(key);
            verifier.update(signed);
            return verifier.verify(signature);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
