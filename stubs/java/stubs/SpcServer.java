package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier's SPC / entitlement server, which can't be had here. It speaks the
 * JSON batches of the login client (unnamed.LoginManager, unnamed.EntitlementService) on
 * 127.0.0.1: "queryAssertion" is answered with the EAP-AKA challenge (status 6302, payload),
 * "assertionChallenge" with a token (6000) when the payload is the SIM answer set in
 * simAnswer, else 6002; a known token is accepted again at once. Action batches carrying a known
 * token get the entitlements set in entitlements (name -> entitlement-status) and the
 * NumberShare alias, the eSIM companions paired with the SIM (pairedDevices, "querySimStatus") and
 * the sign-up page of a companion subscription ("querySimSignUp"), and the signed identity of the
 * token's subscriber ("queryAuthMsisdn": the IMSI of its login, the mdn and imei below, a signature
 * made with the stand-in's own key, its tid and create/expire times); an unknown token gets status 6004.
 * The first commit's login client (ServerAuthenticator over unnamed.UrlSocketConnector, a raw-socket HTTP/1.1 post) posts a bare JSON
 * array of actions and reads a bare array back: its "queryAssertion" gets a real EAP-AKA
 * Request/AKA-Challenge (AT_RAND, AT_AUTN, AT_MAC keyed from the SIM's CK/IK below with the
 * client's own key derivation, unnamed.AuthCrypto, as the carrier's server does with the same
 * algorithm) in "challenge" (6302), and "assertionChallenge" a token (6000) when the EAP response
 * carries the SIM's RES (simRes), else 6002.
 */
public class SpcServer implements AutoCloseable {
    public final HttpServer server;
    public String challenge = "AAECAwQFBgcICQoLDA0ODw==";
    public String simAnswer = "2wgRIjNEVWZ3iA==";
    public String alias = "5551230000";
    public final Map<String, Integer> entitlements = new HashMap<>();
    /** Further fields of an entitlement's answer (e.g. the 5g-service's "5g-property"), by name. */
    public final Map<String, JSONObject> entitlementFields = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public int requests = 0;
    public final JSONArray pairedDevices = new JSONArray();
    public String signUpUrl = "https://127.0.0.1/companion/signup";
    public final byte[] simRes = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    public final byte[] simCk = new byte[16];
    public final byte[] simIk = new byte[16];
    public final Map<String, String> identities = new HashMap<>();
    /** When set, an action batch is answered with this status alone (6005: a temporary failure). */
    public volatile Integer batchStatus;
    /** The subscriber's number and device that the carrier knows, for "queryAuthMsisdn". */
    public String mdn = "5551234567";
    public String imei = "352099001761481";
    public long signatureLifetimeMillis = 24L * 3600 * 1000;
    public int identityRequests = 0;
    public long signatureTid = 0;
    public final byte[] signatureKey = "spc-stand-in-signature-key".getBytes(StandardCharsets.UTF_8);
    String batchToken;

    /** The USIM's AUTHENTICATE answer (base64) for any challenge: 0xDB, RES, CK, IK. */
    public String simAkaAnswer() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0xDB);
        for (byte[] field : new byte[][] {simRes, simCk, simIk}) {
            out.write(field.length);
            out.write(field, 0, field.length);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    public SpcServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/spc";
    }

    synchronized void serve(HttpExchange exchange) throws IOException {
        requests++;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (text.trim().startsWith("[")) {
                JSONArray actions = new JSONArray(text);
                JSONArray answers = new JSONArray();
                for (int i = 0; i < actions.length(); i++) {
                    answers.put(answerAction(actions.getJSONObject(i)));
                }
                reply(exchange, answers.toString());
                return;
            }
            if (batchStatus != null) {
                reply(exchange, new JSONObject().put("status", batchStatus).toString());
                return;
            }
            JSONObject body = new JSONObject(text);
            JSONObject answer = new JSONObject();
            JSONArray responses = new JSONArray();
            JSONArray requestList = body.getJSONArray("requests");
            batchToken = body.optString("token", null);
            if (batchToken != null && !tokens.containsKey(batchToken)) {
                answer.put("status", 6004);
            } else {
                for (int i = 0; i < requestList.length(); i++) {
                    responses.put(answer(requestList.getJSONObject(i)));
                }
            }
            answer.put("responses", responses);
            reply(exchange, answer.toString());
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** One action of the login client's array protocol. */
    JSONObject answerAction(JSONObject request) throws Exception {
        JSONObject response = new JSONObject();
        response.put("response-id", request.getInt("request-id"));
        switch (request.getString("action-name")) {
            case "queryAssertion": {
                String known = request.optString("token", null);
                if (known != null && tokens.containsKey(known)) {
                    return response.put("status", 6000).put("token", known);
                }
                byte[] identityPacket = Base64.getDecoder().decode(request.getString("subscriber-id"));
                String identity = new String(identityPacket, 5, identityPacket.length - 5, StandardCharsets.UTF_8);
                byte[] packet = new byte[8 + 20 + 20 + 20];
                packet[0] = 1;
                packet[1] = 7;
                packet[3] = (byte) packet.length;
                packet[4] = 23;
                packet[5] = 1;
                packet[8] = 1;
                packet[9] = 5;
                packet[28] = 2;
                packet[29] = 5;
                for (int i = 0; i < 16; i++) {
                    packet[12 + i] = (byte) i;
                    packet[32 + i] = (byte) (0x40 + i);
                }
                packet[48] = 11;
                packet[49] = 5;
                byte[] kAut = unnamed.AuthCrypto.deriveKeyMaterial(identity.getBytes(StandardCharsets.UTF_8), simIk, simCk).getKey2();
                System.arraycopy(unnamed.AuthCrypto.computeMac(packet, kAut, 48), 0, packet, 52, 16);
                identities.put("pending", identity);
                return response.put("status", 6302).put("challenge", Base64.getEncoder().encodeToString(packet));
            }
            case "assertionChallenge": {
                byte[] packet = Base64.getDecoder().decode(request.getString("payload"));
                boolean resOk = packet.length >= 12 + simRes.length && packet[0] == 2 && packet[5] == 1 && packet[8] == 3;
                for (int i = 0; resOk && i < simRes.length; i++) {
                    resOk = packet[12 + i] == simRes[i];
                }
                if (!resOk) {
                    return response.put("status", 6002);
                }
                String identity = identities.get("pending");
                String token = Base64.getEncoder().encodeToString(("token-of-" + identity).getBytes(StandardCharsets.UTF_8));
                tokens.put(token, identity);
                return response.put("status", 6000).put("token", token).put("poll-time", 3600);
            }
            default:
                return answer(request);
        }
    }

    JSONObject answer(JSONObject request) throws Exception {
        JSONObject response = new JSONObject();
        response.put("response-id", request.getInt("request-id"));
        switch (request.getString("action-name")) {
            case "queryAssertion":
                String known = request.optString("token", null);
                if (known != null && tokens.containsKey(known)) {
                    response.put("status", 6000).put("token", known);
                } else {
                    response.put("status", 6302).put("payload", challenge);
                    tokens.put("pending", request.optString("subscriber-id"));
                }
                break;
            case "assertionChallenge":
                if (simAnswer.equals(request.optString("payload"))) {
                    String token = Base64.getEncoder().encodeToString(("token-of-" + tokens.get("pending")).getBytes(StandardCharsets.UTF_8));
                    tokens.put(token, tokens.get("pending"));
                    response.put("status", 6000).put("token", token);
                } else {
                    response.put("status", 6002);
                }
                break;
            case "queryEntitlement":
                JSONArray names = request.getJSONArray("entitlement-names");
                JSONArray list = new JSONArray();
                for (int i = 0; i < names.length(); i++) {
                    Integer status = entitlements.get(names.getString(i));
                    JSONObject entry = new JSONObject().put("entitlement-name", names.getString(i))
                            .put("entitlement-status", status == null ? 6101 : status);
                    JSONObject fields = entitlementFields.get(names.getString(i));
                    if (fields != null) {
                        for (java.util.Iterator<String> k = fields.keys(); k.hasNext(); ) {
                            String key = k.next();
                            entry.put(key, fields.get(key));
                        }
                    }
                    list.put(entry);
                }
                response.put("status", 6000).put("response", list);
                break;
            case "querySimStatus":
                response.put("status", 6000).put("devices-paired", pairedDevices);
                break;
            case "querySimSignUp":
                response.put("status", 6000).put("sign-up-url", signUpUrl)
                        .put("sign-up-post-data", "iccid=" + request.getString("primary-iccid") + "&eid=" + request.getString("eid"));
                break;
            case "queryNSHostAlias":
                response.put("status", 6000).put("aliasMDN", alias);
                break;
            case "queryAuthMsisdn": {
                identityRequests++;
                // the login identity is the EAP-AKA NAI "0<imsi>@nai.epc...": its IMSI
                String identity = String.valueOf(tokens.get(batchToken));
                String imsi = identity.startsWith("0") && identity.contains("@") ? identity.substring(1, identity.indexOf('@')) : identity;
                long create = System.currentTimeMillis();
                long expire = create + signatureLifetimeMillis;
                long tid = ++signatureTid;
                javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
                mac.init(new javax.crypto.spec.SecretKeySpec(signatureKey, "HmacSHA256"));
                byte[] signature = mac.doFinal((mdn + "|" + imsi + "|" + imei + "|" + tid + "|" + create + "|" + expire).getBytes(StandardCharsets.UTF_8));
                response.put("status", 6000).put("mdn", mdn).put("imsi", imsi).put("imei", imei)
                        .put("sig-data", Base64.getEncoder().encodeToString(signature)).put("sig-tid", tid)
                        .put("sig-create", create).put("sig-expire", expire);
                break;
            }
            default:
                response.put("status", 6001);
        }
        return response;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
