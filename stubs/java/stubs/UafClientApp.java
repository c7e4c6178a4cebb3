package stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for an external FIDO UAF client app (another app on the phone, which can't be had
 * here). install() puts it on the device: an activity that takes the intent action
 * org.braderix.intent.FIDO_OPERATION with type application/fido.uaf_client+json. answer() is what
 * that activity returns for a request: DISCOVER gives its discovery data; UAF_OPERATION answers a
 * UAF Reg request with a new key (an EC key pair, a KeyID and a signed registration assertion in
 * UAF TLV, the key and signature raw: P-256 point, ECDSA r and s), an Auth request with a signed
 * assertion of a key it holds for that appID, a Dereg by
 * forgetting the keys; CHECK_POLICY tells whether it holds a key. One authenticator, AAID
 * {@link #AAID}.
 */
public class UafClientApp {
    public static final String PACKAGE = "org.example.uafclient";
    public static final String ACTIVITY = PACKAGE + ".UafClientActivity";

    public final String packageName;
    public final String activityName;

    public UafClientApp() {
        this(PACKAGE);
    }

    /** Another such client app, under its own package name. */
    public UafClientApp(String packageName) {
        this.packageName = packageName;
        this.activityName = packageName + ".UafClientActivity";
    }
    public static final String AAID = "ABCD#0001";

    /** appID to KeyID to key pair */
    public final Map<String, Map<String, KeyPair>> keys = new LinkedHashMap<>();

    public void install(Application app) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = "UAF client " + packageName;
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, activityName);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.applicationInfo = info.applicationInfo;
        IntentFilter filter = new IntentFilter("org.braderix.intent.FIDO_OPERATION");
        try {
            filter.addDataType("application/fido.uaf_client+json");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    public boolean handles(Intent intent) {
        return intent.getComponent() != null && activityName.equals(intent.getComponent().getClassName());
    }

    public Intent answer(Intent request) throws Exception {
        String type = request.getStringExtra("UAFIntentType");
        Intent result = new Intent()
                .putExtra("componentName", new ComponentName(packageName, activityName).flattenToString())
                .putExtra("errorCode", (short) 0);
        switch (type) {
            case "DISCOVER":
                return result.putExtra("UAFIntentType", "DISCOVER_RESULT")
                        .putExtra("discoveryData", "{\"supportedUAFVersions\":[{\"major\":1,\"minor\":0}],\"availableAuthenticators\":[{\"aaid\":\"" + AAID + "\"}]}");
            case "CHECK_POLICY": {
                JsonObject uaf = firstRequest(request);
                boolean has = !keysOf(uaf.getAsJsonObject("header").get("appID").getAsString()).isEmpty();
                return result.putExtra("UAFIntentType", "CHECK_POLICY_RESULT").putExtra("errorCode", (short) (has ? 0 : 5));
            }
            case "UAF_OPERATION": {
                JsonObject uaf = firstRequest(request);
                JsonObject header = uaf.getAsJsonObject("header");
                String appID = header.get("appID").getAsString();
                String op = header.get("op").getAsString();
                JsonObject response = new JsonObject();
                response.add("header", header);
                if (op.equals("Dereg")) {
                    keys.remove(appID);
                    return result.putExtra("UAFIntentType", "UAF_OPERATION_RESULT")
                            .putExtra("message", "{\"uafProtocolMessage\":\"\"}");
                }
                JsonObject fc = new JsonObject();
                fc.addProperty("appID", appID);
                fc.addProperty("challenge", uaf.get("challenge").getAsString());
                fc.addProperty("facetID", "android:apk-key-hash:client");
                fc.add("channelBinding", new JsonObject());
                String fcParams = b64(fc.toString().getBytes(StandardCharsets.UTF_8));
                byte[] fcHash = MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8));
                byte[] assertion;
                if (op.equals("Reg")) {
                    assertion = registration(AAID, keysOf(appID), fcHash);
                } else {
                    Map<String, KeyPair> held = keysOf(appID);
                    if (held.isEmpty()) {
                        return result.putExtra("UAFIntentType", "UAF_OPERATION_RESULT").putExtra("errorCode", (short) 5);
                    }
                    assertion = authentication(AAID, held.entrySet().iterator().next(), fcHash);
                }
                response.addProperty("fcParams", fcParams);
                JsonObject entry = new JsonObject();
                entry.addProperty("assertionScheme", "UAFV1TLV");
                entry.addProperty("assertion", b64(assertion));
                JsonArray assertions = new JsonArray();
                assertions.add(entry);
                response.add("assertions", assertions);
                JsonArray message = new JsonArray();
                message.add(response);
                JsonObject uafMessage = new JsonObject();
                uafMessage.addProperty("uafProtocolMessage", message.toString());
                return result.putExtra("UAFIntentType", "UAF_OPERATION_RESULT").putExtra("message", uafMessage.toString());
            }
            default:
                return result.putExtra("UAFIntentType", "UAF_OPERATION_RESULT").putExtra("errorCode", (short) 6);
        }
    }

    Map<String, KeyPair> keysOf(String appID) {
        return keys.computeIfAbsent(appID, a -> new LinkedHashMap<>());
    }

    static JsonObject firstRequest(Intent request) {
        String message = JsonParser.parseString(request.getStringExtra("message")).getAsJsonObject().get("uafProtocolMessage").getAsString();
        return JsonParser.parseString(message).getAsJsonArray().get(0).getAsJsonObject();
    }

    /**
     * A registration assertion: a new EC P-256 key, kept in keys under a new KeyID, and its KRD (AAID,
     * final-challenge hash, KeyID, raw public key) with surrogate attestation, signed by that key.
     */
    static byte[] registration(String aaid, Map<String, KeyPair> keys, byte[] fcHash) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair pair = generator.generateKeyPair();
        byte[] keyID = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
        keys.put(b64(keyID), pair);
        byte[] krdTlv = tlv(0x3E03, concat(tlv(0x2E0B, aaid.getBytes(StandardCharsets.UTF_8)), tlv(0x2E0E, REG_INFO),
                tlv(0x2E0A, fcHash), tlv(0x2E09, keyID), tlv(0x2E0D, new byte[8]), tlv(0x2E0C, rawKey(pair))));
        return tlv(0x3E01, concat(krdTlv, tlv(0x3E08, tlv(0x2E06, sign(pair, krdTlv)))));
    }

    /** An authentication assertion over the final-challenge hash, signed by the held key (its KeyID and pair). */
    static byte[] authentication(String aaid, Map.Entry<String, KeyPair> key, byte[] fcHash) throws Exception {
        byte[] signed = tlv(0x3E04, concat(tlv(0x2E0B, aaid.getBytes(StandardCharsets.UTF_8)), tlv(0x2E0E, Arrays.copyOf(REG_INFO, 5)),
                tlv(0x2E0F, UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)), tlv(0x2E0A, fcHash),
                tlv(0x2E10, new byte[0]), tlv(0x2E09, Base64.getUrlDecoder().decode(key.getKey())), tlv(0x2E0D, new byte[4])));
        return tlv(0x3E02, concat(signed, tlv(0x2E06, sign(key.getValue(), signed))));
    }

    /**
     * The assertion info of the KRD: version 1.0, mode 1, signature ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW
     * and key ALG_KEY_ECC_X962_RAW (little-endian); an authentication's omits the key's.
     */
    static final byte[] REG_INFO = {0, 1, 1, 1, 0, 0, 1};

    /** The uncompressed P-256 point: the end of the key's X.509 encoding. */
    static byte[] rawKey(KeyPair pair) {
        byte[] encoded = pair.getPublic().getEncoded();
        return Arrays.copyOfRange(encoded, encoded.length - 65, encoded.length);
    }

    /** ECDSA with SHA-256, the signature raw (r and s). */
    static byte[] sign(KeyPair pair, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withECDSAinP1363Format");
        signature.initSign(pair.getPrivate());
        signature.update(data);
        return signature.sign();
    }

    static byte[] tlv(int tag, byte[] value) {
        return ByteBuffer.allocate(4 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) tag).putShort((short) value.length).put(value).array();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }
}
