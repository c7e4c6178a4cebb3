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
 * the sign-up page of a companion subscription ("querySimSignUp"); an unknown token gets status 6004.
 */
public class SpcServer implements AutoCloseable {
    public final HttpServer server;
    public String challenge = "AAECAwQFBgcICQoLDA0ODw==";
    public String simAnswer = "2wgRIjNEVWZ3iA==";
    public String alias = "5551230000";
    public final Map<String, Integer> entitlements = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public int requests = 0;
    public final JSONArray pairedDevices = new JSONArray();
    public String signUpUrl = "https://127.0.0.1/companion/signup";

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
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject answer = new JSONObject();
            JSONArray responses = new JSONArray();
            JSONArray requestList = body.getJSONArray("requests");
            String batchToken = body.optString("token", null);
            if (batchToken != null && !tokens.containsKey(batchToken)) {
                answer.put("status", 6004);
            } else {
                for (int i = 0; i < requestList.length(); i++) {
                    responses.put(answer(requestList.getJSONObject(i)));
                }
            }
            answer.put("responses", responses);
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream stream = exchange.getResponseBody()) {
                stream.write(out);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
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
                    list.put(new JSONObject().put("entitlement-name", names.getString(i))
                            .put("entitlement-status", status == null ? 6101 : status));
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
