package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import com.dorrotro.android.uaf.asm.service.IUafAsmService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for another app on the phone that offers a FIDO UAF ASM as a bound service
 * (IUafAsmService, type application/fido.uaf_asm+json): installed into Robolectric's package
 * manager; the system's bind hands out its binder. Keeps what it received and answers like an ASM
 * with one authenticator ({@link #AAID}): GetInfo (with a PNG icon as a data URL); Register makes a
 * new EC key and answers a signed UAF TLV registration assertion (KRD with the final-challenge hash;
 * key and signature raw, as {@link UafClientApp}'s); Authenticate signs with the first key it holds
 * for the appID among the request's keyIDs (status 2, access denied, when none); Deregister forgets the
 * key (or all of the appID); GetRegistrations lists the keys. Other requests: status 1 (error).
 */
public class RemoteAsmApp {
    public static final ComponentName SERVICE = new ComponentName("com.example.remoteasm", "com.example.remoteasm.AsmService");
    public static final String AAID = "ABCD#0001";
    public final List<String> received = new ArrayList<>();
    /** appID to KeyID to key pair */
    public final Map<String, Map<String, KeyPair>> keys = new LinkedHashMap<>();

    public final IUafAsmService.Stub binder = new IUafAsmService.Stub() {
        @Override
        public String sendRequest(String request) {
            synchronized (received) {
                received.add(request);
            }
            try {
                return answer(JsonParser.parseString(request).getAsJsonObject());
            } catch (Exception e) {
                return "{\"statusCode\":1}";
            }
        }
    };

    synchronized String answer(JsonObject request) throws Exception {
        String type = request.get("requestType").getAsString();
        JsonObject args = request.has("args") ? request.getAsJsonObject("args") : new JsonObject();
        JsonObject data = new JsonObject();
        switch (type) {
            case "GetInfo":
                return "{\"statusCode\":0,\"responseData\":{\"Authenticators\":[{\"aaid\":\"" + AAID + "\","
                        + "\"authenticatorIndex\":0,\"userVerification\":2,\"title\":\"Remote\",\"assertionScheme\":\"UAFV1TLV\","
                        + "\"authenticationAlgorithm\":1,\"attestationTypes\":[15880],\"isUserEnrolled\":true,"
                        + "\"icon\":\"data:image/png;base64," + Base64.getEncoder().encodeToString(FidoServer.png()) + "\"}]}}";
            case "Register": {
                byte[] assertion = UafClientApp.registration(AAID, keysOf(args.get("appID").getAsString()), fcHash(args));
                data.addProperty("assertion", UafClientApp.b64(assertion));
                data.addProperty("assertionScheme", "UAFV1TLV");
                break;
            }
            case "Authenticate": {
                // The first held key among the request's keyIDs (any held key when it names none).
                JsonArray keyIDs = args.has("keyIDs") ? args.getAsJsonArray("keyIDs") : new JsonArray();
                Map.Entry<String, KeyPair> key = keysOf(args.get("appID").getAsString()).entrySet().stream()
                        .filter(k -> keyIDs.isEmpty() || keyIDs.contains(new JsonPrimitive(k.getKey()))).findFirst().orElse(null);
                if (key == null) {
                    return "{\"statusCode\":2}";
                }
                byte[] assertion = UafClientApp.authentication(AAID, key, fcHash(args));
                data.addProperty("assertion", UafClientApp.b64(assertion));
                data.addProperty("assertionScheme", "UAFV1TLV");
                break;
            }
            case "Deregister": {
                String keyID = args.has("keyID") ? args.get("keyID").getAsString() : "";
                if (keyID.isEmpty()) {
                    keys.remove(args.get("appID").getAsString());
                } else {
                    keysOf(args.get("appID").getAsString()).remove(keyID);
                }
                break;
            }
            case "GetRegistrations": {
                JsonArray appRegs = new JsonArray();
                for (Map.Entry<String, Map<String, KeyPair>> app : keys.entrySet()) {
                    JsonObject reg = new JsonObject();
                    reg.addProperty("appID", app.getKey());
                    JsonArray keyIDs = new JsonArray();
                    app.getValue().keySet().forEach(keyIDs::add);
                    reg.add("keyIDs", keyIDs);
                    appRegs.add(reg);
                }
                data.add("appRegs", appRegs);
                break;
            }
            default:
                return "{\"statusCode\":1}";
        }
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", 0);
        response.add("responseData", data);
        return response.toString();
    }

    static byte[] fcHash(JsonObject args) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(args.get("finalChallenge").getAsString().getBytes(StandardCharsets.UTF_8));
    }

    Map<String, KeyPair> keysOf(String appID) {
        return keys.computeIfAbsent(appID, a -> new LinkedHashMap<>());
    }

    public void install(Application app) throws Exception {
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(SERVICE);
        IntentFilter filter = new IntentFilter("org.braderix.intent.FIDO_OPERATION");
        filter.addAction("org.braderix.aidl.FIDO_OPERATION");
        filter.addDataType("application/fido.uaf_asm+json");
        shadowOf(app.getPackageManager()).addIntentFilterForService(SERVICE, filter);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, binder);
    }
}
