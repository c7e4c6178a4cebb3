/*
 * Encodes a batch of SPC actions as one JSON request, POSTs it with the SSO token and decodes the
 * answer into typed results. query numbers the actions, toJson encodes each one, post does the
 * HTTP exchange, and fromJson decodes each response matched back by its id. Decoded entitlement
 * records are also stored in the shared map under "token/name", which fetchEntitlement reads
 * before querying and forget and forgetEntitlement prune. All map access is synchronized on the
 * map itself.
 */
package unnamed;

import android.content.Context;

import com.pelvatix.mips.eap.data.SpcActionRequest;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcClientErrorActionResult;
import com.pelvatix.mips.eap.data.SpcDevicePairingResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionRequest;
import com.pelvatix.mips.eap.data.SpcEntitlementsActionResult;
import com.pelvatix.mips.eap.data.SpcNumberShareAliasActionRequest;
import com.pelvatix.mips.eap.data.SpcNumberShareAliasActionResult;
import com.pelvatix.mips.eap.data.SpcQueryAuthMsisdnActionRequest;
import com.pelvatix.mips.eap.data.SpcQueryAuthMsisdnActionResult;
import com.pelvatix.mips.eap.data.SpcQuerySimSignUpActionRequest;
import com.pelvatix.mips.eap.data.SpcQuerySimSignUpActionResult;
import com.pelvatix.mips.eap.data.SpcQuerySimStatusActionRequest;
import com.pelvatix.mips.eap.data.SpcQuerySimStatusActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The SPC server's actions for a logged-in SIM (entitlements, NumberShare alias, the signed
 * identity of GetIdentity, the eSIM companion status and sign-up of EPS), sent as one
 * JSON batch with the SSO token; entitlement records are kept per token for later look-ups.
 */
public class EntitlementService {

    private static EntitlementService instance;

    /** Entitlement records received, by token and entitlement name. */
    public final Map<String, SpcEntitlementResult> entitlements = new HashMap<>();

    /**
     * Creates the single instance on the first call; being synchronized, concurrent first calls
     * get the same object.
     */
    public static synchronized EntitlementService getInstance() {
        if (instance == null) {
            instance = new EntitlementService();
        }
        return instance;
    }

    /** The SPC server URL of the environment; an environment that is itself a URL is used as is. */
    public static String serverUrl(Context context) {
        String environment = Config.getSpcEnvironment(context);
        if (environment.startsWith("http://") || environment.startsWith("https://")) {
            return environment;
        }
        return "https://spc." + environment + ".pelvatix.com/spc";
    }

    /** The entitlement record, from an earlier answer or asked now; null when it can't be had. */
    public SpcEntitlementResult fetchEntitlement(Context context, String token, String name) {
        // The lock covers only the look-up and is released before the network call. Concurrent
        // misses for the same key therefore each send a query, and the last decoded record stays
        // in the map.
        synchronized (entitlements) {
            SpcEntitlementResult cached = entitlements.get(token + "/" + name);
            if (cached != null) {
                return cached;
            }
        }
        // Asks for this one entitlement. On success fromJson has already stored the record under
        // token/name, so the next call is answered from the map.
        SpcResult result = query(context, token, new SpcRequest(new SpcActionRequest[] {
                new SpcEntitlementsActionRequest(new String[] {name})}));
        // query returns an empty results array on auth failure, so isAuthSuccess is tested before
        // index 0 is read. A result of another class, or one without success, also gives null.
        if (result == null || !result.isAuthSuccess() || !(result.getActionResults()[0] instanceof SpcEntitlementsActionResult)
                || !result.getActionResults()[0].isSuccess()) {
            return null;
        }
        // Returns the first decoded record, in the order of the server's "response" list.
        return ((SpcEntitlementsActionResult) result.getActionResults()[0]).getEntitlements()[0];
    }

    public SpcResult query(Context context, LoginRequest login, SpcRequest request) {
        return query(context, login.getRequestToken(), request);
    }

    /** Sends the actions with the token; null when the server can't be reached or answers nonsense. */
    public SpcResult query(Context context, String token, SpcRequest request) {
        SpcActionRequest[] actions = request.getRequestActions();
        // Only IOException and JSONException become null. toJson's IllegalArgumentException for an
        // unknown action class reaches the caller.
        try {
            JSONArray requests = new JSONArray();
            for (int i = 0; i < actions.length; i++) {
                // This changes the caller's action objects. Ids run 1..n in array order, so three
                // actions get 1, 2 and 3, and responses are matched back by id, not by position.
                actions[i].setActionId(i + 1);
                requests.put(toJson(actions[i]));
            }
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("requests", requests);
            // post throws on any non-200 answer, so the code below only sees a 200 with a JSON
            // object body.
            JSONObject answer = post(context, body);
            // The top-level status gates the whole batch. When it is absent it is taken as 6000
            // and mapped through statusOf like any other number.
            int authStatus = answer.optInt("status", 6000);
            SpcActionResult.StatusCode authCode = statusOf(authStatus);
            if (authCode != SpcActionResult.StatusCode.STATUS_SUCCESS) {
                // On auth failure no action is decoded: the result carries the raw status, no
                // token and no action results.
                return new SpcResult(authCode, authStatus, null, new SpcActionResult[0]);
            }
            // An absent "responses" array does not fail the batch; each action then gets a
            // client-error result below.
            JSONArray responses = answer.optJSONArray("responses");
            SpcActionResult[] results = new SpcActionResult[actions.length];
            for (int i = 0; i < actions.length; i++) {
                // Each action gets exactly one result at its own index. An id with no matching
                // response becomes a malformed "missing response" client error.
                JSONObject response = findResponse(responses, actions[i].getActionId());
                results[i] = response == null
                        ? new SpcClientErrorActionResult(actions[i].getActionId(), ErrorResult.ErrorType.malformed, "missing response")
                        : fromJson(token, actions[i], response);
            }
            // The server may return a new token under "token"; if it does not, the sent token is
            // kept. Entitlement records stay stored under the token that was sent.
            return new SpcResult(authCode, authStatus, answer.optString("token", token), results);
        } catch (IOException | JSONException e) {
            // A missing action status or a bad field in fromJson also lands here, which discards
            // the results of every other action in the batch.
            Log2.warn("", "EntitlementService - query failed: " + e);
            return null;
        }
    }

    /**
     * Maps the server's number onto the enum. A number that StatusCode.valueOf rejects with
     * IllegalArgumentException becomes STATUS_UNKNOWN instead of failing the query.
     */
    public static SpcActionResult.StatusCode statusOf(int status) {
        try {
            return SpcActionResult.StatusCode.valueOf(status);
        } catch (IllegalArgumentException e) {
            return SpcActionResult.StatusCode.STATUS_UNKNOWN;
        }
    }

    /**
     * "request-id" carries the id that query set, and "action-name" selects the server operation.
     * Classes are tested in order, and any unlisted class throws IllegalArgumentException.
     */
    public static JSONObject toJson(SpcActionRequest action) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("request-id", action.getActionId());
        if (action instanceof SpcEntitlementsActionRequest) {
            json.put("action-name", "queryEntitlement");
            json.put("entitlement-names", new JSONArray(((SpcEntitlementsActionRequest) action).getEntitlements()));
        } else if (action instanceof SpcNumberShareAliasActionRequest) {
            json.put("action-name", "queryNSHostAlias");
        } else if (action instanceof SpcQueryAuthMsisdnActionRequest) {
            json.put("action-name", "queryAuthMsisdn");
        } else if (action instanceof SpcQuerySimStatusActionRequest) {
            SpcQuerySimStatusActionRequest status = (SpcQuerySimStatusActionRequest) action;
            json.put("action-name", "querySimStatus");
            json.put("primary-iccid", status.getPrimaryIccid());
            json.putOpt("secondary-eid", status.getSecondaryEid());
            if (status.hasAssociatedSubscriptionTypes()) {
                json.put("associated-subscription-type", status.getAssociatedSubscriptionTypeOrdinal());
            }
        } else if (action instanceof SpcQuerySimSignUpActionRequest) {
            SpcQuerySimSignUpActionRequest signUp = (SpcQuerySimSignUpActionRequest) action;
            json.put("action-name", "querySimSignUp");
            json.put("primary-iccid", signUp.getPrimaryIccid());
            json.put("eid", signUp.getEid());
            if (signUp.getSecondaryIccids() != null) {
                json.put("secondary-iccids", new JSONArray(signUp.getSecondaryIccids()));
            }
            json.putOpt("secondary-imei", signUp.getSecondaryImei());
            if (signUp.hasAssociatedSubscriptionType()) {
                json.put("associated-subscription-type", signUp.getAssociatedSubscriptionTypeOrdinal());
            }
        } else {
            throw new IllegalArgumentException("unsupported SPC action " + action.getClass().getSimpleName());
        }
        return json;
    }

    /**
     * Scans linearly by "response-id" and skips entries that are not objects. A missing id reads
     * as -1, which never matches, because ids start at 1.
     */
    private static JSONObject findResponse(JSONArray responses, int id) {
        if (responses == null) {
            return null;
        }
        for (int i = 0; i < responses.length(); i++) {
            JSONObject response = responses.optJSONObject(i);
            if (response != null && response.optInt("response-id", -1) == id) {
                return response;
            }
        }
        return null;
    }

    /**
     * Picks the result class from the request class. The action status is required, since getInt
     * throws JSONException when it is missing. Optional strings default to null and the signature
     * times default to -1.
     */
    public final SpcActionResult fromJson(String token, SpcActionRequest action, JSONObject response) throws JSONException {
        int status = response.getInt("status");
        SpcActionResult.StatusCode code = statusOf(status);
        int id = action.getActionId();
        if (action instanceof SpcNumberShareAliasActionRequest) {
            return new SpcNumberShareAliasActionResult(id, code, status, response.optString("aliasMDN", null));
        }
        if (action instanceof SpcQueryAuthMsisdnActionRequest) {
            return new SpcQueryAuthMsisdnActionResult(id, code, status, response.optString("mdn", null),
                    response.optString("imsi", null), response.optString("imei", null), response.optString("sig-data", null),
                    response.optLong("sig-tid", -1), response.optLong("sig-create", -1), response.optLong("sig-expire", -1));
        }
        if (action instanceof SpcQuerySimSignUpActionRequest) {
            return new SpcQuerySimSignUpActionResult(id, code, status, response.optString("sign-up-url", null),
                    response.optString("sign-up-post-data", null));
        }
        if (action instanceof SpcQuerySimStatusActionRequest) {
            // A missing "devices-paired" gives an empty array. In each device, "activation-status"
            // and "service-type" are required, call-forward-status defaults to 1, service-status
            // defaults to 0 and the booleans default to false.
            JSONArray devices = response.optJSONArray("devices-paired");
            SpcDevicePairingResult[] paired = new SpcDevicePairingResult[devices == null ? 0 : devices.length()];
            for (int i = 0; i < paired.length; i++) {
                JSONObject d = devices.getJSONObject(i);
                paired[i] = new SpcDevicePairingResult(
                        SpcDevicePairingResult.ActivationStatus.fromSpcString(d.getString("activation-status")),
                        SpcDevicePairingResult.CompanionServiceType.fromSpcString(d.getString("service-type")),
                        d.optString("iccid", null), d.optString("eid", null), d.optString("imei", null),
                        d.optString("meid", null), d.optString("alt-smdp-fqdn", null), d.optInt("service-status"),
                        d.optInt("call-forward-status", 1), d.optBoolean("call-forking"), d.optBoolean("log-sync"),
                        d.optBoolean("message-sync"));
            }
            return new SpcQuerySimStatusActionResult(id, code, status, response.optString("manage-account-url", null),
                    response.optString("manage-account-post-data", null), paired);
        }
        // Any other request class falls through to here. Among the classes toJson accepts, only
        // SpcEntitlementsActionRequest is left, and its records come from the "response" list.
        JSONArray list = response.optJSONArray("response");
        SpcEntitlementResult[] results = new SpcEntitlementResult[list == null ? 0 : list.length()];
        for (int i = 0; i < results.length; i++) {
            JSONObject entry = list.getJSONObject(i);
            SpcEntitlementResult result = new SpcEntitlementResult(entry.getString("entitlement-name"),
                    SpcEntitlementResult.EntitlementResultCode.valueOf(entry.getInt("entitlement-status")), entry.toString());
            results[i] = result;
            // Each record is stored as it is decoded, before the success check below, so records
            // from a non-success answer are stored too. A repeated name overwrites the earlier
            // record.
            synchronized (entitlements) {
                entitlements.put(token + "/" + result.getName(), result);
            }
        }
        // A success with an empty or absent list becomes a malformed client error. A non-success
        // status with no records is returned as an empty entitlement result.
        if (code == SpcActionResult.StatusCode.STATUS_SUCCESS && results.length == 0) {
            return new SpcClientErrorActionResult(id, ErrorResult.ErrorType.malformed, "no entitlements in response");
        }
        return new SpcEntitlementsActionResult(id, code, status, results);
    }

    /** Drops the entitlement records of a token. */
    public void forget(String token) {
        synchronized (entitlements) {
            // Removes keys that begin with "token/". For example, forget("t1") drops "t1/x" and
            // "t1/y" but keeps "t10/x".
            entitlements.keySet().removeIf(key -> key.startsWith(token + "/"));
        }
    }

    /** Drops the records of one entitlement for every token. */
    public void forgetEntitlement(String name) {
        synchronized (entitlements) {
            // Removes keys that end with "/name" under any token. For example,
            // forgetEntitlement("x") drops "t1/x" and "t2/x" but keeps "t1/ax".
            entitlements.keySet().removeIf(key -> key.endsWith("/" + name));
        }
    }

    /** POSTs the JSON document to the SPC server and returns its JSON answer. */
    public static JSONObject post(Context context, JSONObject body) throws IOException, JSONException {
        // Opens a new connection to the environment's URL for each call; the finally block
        // disconnects it whatever the outcome.
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(context)).openConnection();
        try {
            // Connecting may take up to 15 s and each read up to 30 s; a timeout throws
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Output is enabled before getOutputStream is called. The body is written and its
            // stream closed before the response code is read.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("User-Agent", "lc/" + Config.getAppVersion(context));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException that
            // carries the code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("SPC answered HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Reads 4 KB chunks until read returns -1 at end of stream, so the whole body is
                // buffered before it is parsed as UTF-8 JSON.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return new JSONObject(buffer.toString("UTF-8"));
            }
        } finally {
            connection.disconnect();
        }
    }
}
