package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zaltavo.verizon.loginclient.util.NativeBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Logs a SIM in at the SPC server with EAP-AKA: the server's challenge is answered by the SIM
 * (TelephonyManager.getIccAuthentication), and the SSO token that the server then issues is kept
 * per ICCID and sent with the next login.
 */
public abstract class LoginManager {

    public static final String PREFS = "lc_sso_tokens";
    public static final int MAX_CHALLENGE_ROUNDS = 5;

    public enum LoginResult {
        Okay,
        SimNotReady,
        AuthFailed,
        NetworkError
    }

    public static LoginResult login(Context context, LoginRequest request) {
        SimProperties sim = request.simProperties;
        if (sim == null || !sim.isReady() || ByteUtils.isNullOrEmpty(request.getIccid())) {
            return LoginResult.SimNotReady;
        }
        try {
            JSONObject auth = new JSONObject();
            auth.put("action-name", "queryAssertion");
            auth.put("auth-type", "EAP-AKA");
            auth.put("subscriber-id", sim.getImsi());
            auth.put("unique-id", sim.getImei());
            String stored = getDecryptedToken(context, request.getIccid());
            if (stored != null) {
                auth.put("token", stored);
            }
            JSONObject response = send(context, auth, 1);
            int rounds = 0;
            while (response.optInt("status") == 6302) {
                if (rounds++ > MAX_CHALLENGE_ROUNDS) {
                    Log2.warn("", "login - too many challenges");
                    return LoginResult.AuthFailed;
                }
                String answer = answerChallenge(context, sim, response.optString("payload", null));
                if (answer == null) {
                    return LoginResult.AuthFailed;
                }
                JSONObject challenge = new JSONObject();
                challenge.put("action-name", "assertionChallenge");
                challenge.put("payload", answer);
                response = send(context, challenge, rounds + 1);
            }
            if (response.optInt("status") != 6000 || ByteUtils.isNullOrEmpty(response.optString("token", null))) {
                Log2.warn("", "login - SPC refused the login (status " + response.optInt("status") + ")");
                if (response.optInt("status") == 6004) {
                    clearToken(context, sim);
                }
                return LoginResult.AuthFailed;
            }
            String token = response.getString("token");
            request.setRequestToken(token);
            storeToken(context, request.getIccid(), request.getMdn(), token);
            return LoginResult.Okay;
        } catch (IOException | JSONException e) {
            Log2.warn("", "login - SPC exchange failed: " + e);
            return LoginResult.NetworkError;
        }
    }

    /** The SIM's EAP-AKA answer to the server's challenge (base64), null when the SIM refuses. */
    public static String answerChallenge(Context context, SimProperties sim, String challenge) {
        if (challenge == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (sim.getSubscriptionId() > 0) {
            tm = tm.createForSubscriptionId(sim.getSubscriptionId());
        }
        try {
            return tm.getIccAuthentication(TelephonyManager.APPTYPE_USIM, TelephonyManager.AUTHTYPE_EAP_AKA, challenge);
        } catch (SecurityException e) {
            Log2.warn("", "login - no carrier privilege for SIM authentication");
            return null;
        }
    }

    private static JSONObject send(Context context, JSONObject action, int id) throws IOException, JSONException {
        action.put("request-id", id);
        JSONObject body = new JSONObject();
        body.put("requests", new JSONArray().put(action));
        JSONArray responses = EntitlementService.post(context, body).optJSONArray("responses");
        if (responses == null || responses.length() == 0) {
            throw new JSONException("no response");
        }
        return responses.getJSONObject(0);
    }

    /**
     * Keeps the SPC's token (base64) of the SIM as the native library holds tokens: hex, next to
     * the MDN that its decryption and signing use.
     */
    public static void storeToken(Context context, String iccid, String mdn, String token) {
        byte[] decoded = Base64.decode(token, Base64.NO_WRAP);
        prefs(context).edit().putString(iccid, ByteUtils.bytesToHex(decoded)).putString("mdn-" + iccid, mdn).apply();
    }

    public static String getStoredToken(Context context, String iccid) {
        return prefs(context).getString(iccid, null);
    }

    /** The SIM's token as the SPC issued it, null when none is stored. */
    public static String getDecryptedToken(Context context, String iccid) {
        String stored = getStoredToken(context, iccid);
        if (stored == null) {
            return null;
        }
        return new NativeBridge(context).invokeZaltavo(prefs(context).getString("mdn-" + iccid, null), stored);
    }

    /** The SIM's token signed for a caller with its nonce, null when none is stored. */
    public static String getSignedToken(Context context, String iccid, String nonce, String amid) {
        String stored = getStoredToken(context, iccid);
        if (stored == null) {
            return null;
        }
        return new NativeBridge(context).invokeZaltavoWithParams(prefs(context).getString("mdn-" + iccid, null), nonce, amid, stored);
    }

    public static void clearToken(Context context, SimProperties sim) {
        String token = getDecryptedToken(context, sim.getIccid());
        if (token != null) {
            EntitlementService.getInstance().forget(token);
        }
        prefs(context).edit().remove(sim.getIccid()).remove("mdn-" + sim.getIccid()).apply();
    }

    public static void clearTokens(Context context) {
        for (String key : prefs(context).getAll().keySet()) {
            if (!key.startsWith("mdn-")) {
                String token = getDecryptedToken(context, key);
                if (token != null) {
                    EntitlementService.getInstance().forget(token);
                }
            }
        }
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
