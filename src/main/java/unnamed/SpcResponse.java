/*
 * Wraps a flat map of string key/value pairs from a response, checks it against the request that
 * produced it, and turns some raw values into typed results. The constructor copies the map into
 * params. validate then checks status and response-id, matches the response-id to the request id,
 * and looks up the keys required for the request's action and status. It stores a typed status,
 * and for three action families it parses a JSON or Base64 payload. Parsed objects go into results
 * and are read back with getResult, so getStatusCode returns null until validate has stored the
 * status. Every failure surfaces as SpcValidationException naming the key at fault.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltavo.verizon.loginclient.util.LcAppLogger;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcDevicePairingResult;
import com.pelvatix.mips.eap.data.SpcEntitlementResult;
import unnamed.NetworkResult.SpcValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpcResponse {
    /**
     * A paired-device entry must carry at least one of these keys; when none is present they are
     * joined with "/" to form the key named in the exception.
     */
    public static final String[] IDENTITY_FIELDS = {"eid", "imei", "meid"};
    public static final int MALFORMED_STATUS = ErrorResult.ErrorType.malformed.getCode();
    /**
     * Raw response values as strings; parseHostAlias also adds its decoded result here under
     * queryNSHostAliasParsed.
     */
    public final Hashtable<String, String> params = new Hashtable<>();
    /**
     * Typed values produced during validation, keyed "status", "response" or
     * "secondary-devices-paired"; written and read only through the synchronized putResult and
     * getResult.
     */
    public final Hashtable<String, Object> results = new Hashtable<>(4);

    public SpcResponse(Hashtable hashtable) {
        if (hashtable == null) {throw new IllegalArgumentException("data cannot be null");
        }
        // Each key and value is cast to String, so a non-String throws ClassCastException; a null
        // value throws NullPointerException because Hashtable rejects nulls.
        for (String str : (Set<String>) hashtable.keySet()) {params.put(str, (String) hashtable.get(str));
        }
    }

    public String getParam(String str) {return params.get(str);
    }

    /**
     * An absent key and an unparsable value are both handed back as MALFORMED_STATUS, whereas
     * getRawStatus uses -1 as its fallback.
     */
    public int getStatusOrMalformed() {
        boolean containsKey = params.containsKey("status");
        if (!containsKey) {return MALFORMED_STATUS;
        }
        return ByteUtils.parseIntOrDefault(params.get("status"), MALFORMED_STATUS);
    }

    public int getRawStatus() {
        return ByteUtils.parseIntOrDefault(getParam("status"), -1);
    }

    public SpcActionResult.StatusCode getStatusCode() {
        return (SpcActionResult.StatusCode) getResult("status");
    }

    public String getToken() {
        return getParam("token");
    }

    public synchronized Object getResult(String str) {return results.get(str);
    }

    public boolean hasParam(String str) {
        return params.containsKey(str);
    }

    public int getResponseId() {return ByteUtils.parseIntOrDefault(getParam("response-id"), -1);
    }

    public int getIntParam(String str) {return ByteUtils.parseIntOrDefault(getParam(str), -1);
    }

    public int getPollTime() {return ByteUtils.parseIntOrDefault(getParam("poll-time"), -1);
    }

    public long getLongParam(String str) {return ByteUtils.parseLongOrDefault(getParam(str), -1l);
    }

    /**
     * Requires the key to exist and its value to parse as an int; validate checks this first so
     * its later getIntParam call reads a real value.
     */
    public boolean hasValidParam(String str) {
        return hasParam(str) && ByteUtils.parseIntOrNull(getParam(str)) != null;
    }

    public boolean isSuccess() {
        return (getRawStatus() == 6000);
    }

    public void logResponseCode() {if (shouldLogError()) {
            LcAppLogger.error("Response Code: " + getStatusOrMalformed());
        }
    }

    /**
     * Returns false for status 6000 and for 6302 or 6002; any other value, including the malformed
     * fallback, returns true.
     */
    public final boolean shouldLogError() {
        boolean z = false;
        if (isSuccess()) {
            return false;
        }
        if (getStatusOrMalformed() == 6302 || getStatusOrMalformed() == 6002) {
        return z;
    }
        z = true;
        return z;
    }

    public final synchronized void putResult(String str, Object obj) {results.put(str, obj);
    }

    /**
     * Only a 6000 status is parsed. Each JSON entry in "response" must name one of the requested
     * entitlements, and each requested name must be answered exactly once.
     */
    public final void parseEntitlements(SpcRequest2 spcRequest) throws SpcValidationException {if (getRawStatus() != 6000) {
            return;
        }
        // If the request carried no names, the set stays empty, so any entry in the response fails
        // the membership check below.
        String[] strArr = (String[]) spcRequest.getParams().get("entitlement-names");
        if (strArr == null) {strArr = new String[0];
        }
        String param = getParam("response");
        try {
            HashSet hashSet = new HashSet(strArr.length);
            hashSet.addAll(Arrays.asList(strArr));
            JSONArray jSONArray = new JSONArray(param);
            SpcEntitlementResult[] spcEntitlementResultArr = new SpcEntitlementResult[jSONArray.length()];
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                try {
                    SpcEntitlementResult result = parseEntitlementJson(jSONObject);
                    // Matched names are removed, so a repeated name fails on its second use. For
                    // example, requested {A, B} with response [A, A] throws on the second A, and
                    // [A, B] stores both in response order.
                    if (hashSet.contains(result.getName())) {spcEntitlementResultArr[i] = result;
                        hashSet.remove(result.getName());
                    } else {throw new SpcValidationException("response contains unrequested or duplicate entitlement '" + result.getName() + "'", "response", spcRequest, this);
                    }
                } catch (IllegalArgumentException e) {throw new SpcValidationException(e.getMessage(), "response", spcRequest, this);
                }
            }
            // Names still left here were requested but never answered; for example, requested {A,
            // B} with response [A] leaves B and throws.
            if (!hashSet.isEmpty()) {throw new SpcValidationException("extra entitlement responses!", "response", spcRequest, this);
            }
            putResult("response", spcEntitlementResultArr);
        } catch (JSONException e2) {throw new SpcValidationException("error processing entitlement data:" + e2.getMessage(), "response", spcRequest, this);
        }
    }

    /**
     * Accepts only the ints 0 and 1, so a value of 2 throws. A missing or non-int key raises
     * JSONException, which is reported against that key, while a null object raises
     * IllegalArgumentException instead.
     */
    public final boolean getBooleanParam(String str, JSONObject jSONObject, SpcRequest2 spcRequest) throws SpcValidationException {if (jSONObject == null) {throw new IllegalArgumentException("cannot retrieve param '" + str + "' from null object");
        }
        try {
            int i = jSONObject.getInt(str);
            if (i != 1 && i != 0) {throw new SpcValidationException("invalid boolean value for param '" + str + "': " + i, str, spcRequest, this);
        }
        return i == 1;
        } catch (JSONException e) {
            throw new SpcValidationException("missing or invalid param '" + str + "'", str, spcRequest, this);
        }
    }

    public final void parseHostAlias(SpcRequest2 spcRequest) throws SpcValidationException {
        if (getRawStatus() != 6000) {
            return;
        }
        String param = getParam("aliasMDN");
        try {
            // The decoded text must be exactly 10 characters; the result is stored in params, not
            // results, and a decode error is reported as a failed decode of the raw value.
            String str = new String(Base64.decode(param, 2));
            if (str.length() == 10) {
                params.put("queryNSHostAliasParsed", str);
                return;
            }
            throw new SpcValidationException("aliasMDN malformed ('" + str + "')", "aliasMDN", spcRequest, this);
        } catch (IllegalArgumentException e) {
            throw new SpcValidationException("aliasMDN failed decode ('" + param + "')", "aliasMDN", spcRequest, this);
        }
    }

    /**
     * A missing or empty payload returns early without storing anything, so
     * getResult("secondary-devices-paired") then yields null rather than an empty array.
     */
    public final void parsePairedDevices(SpcRequest2 spcRequest) throws SpcValidationException {
        if (getRawStatus() != 6000) {
            return;
        }
        String param = getParam("secondary-devices-paired");
        ArrayList arrayList = new ArrayList();
        if (ByteUtils.isNullOrEmpty(param)) {
            return;
        }
        try {
            JSONArray jSONArray = new JSONArray(param);
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                if (!jSONObject.has("activation-status")) {throw new SpcValidationException("pairing object missing required activation", "activation-status", spcRequest, this);
                }
                String activation = jSONObject.getString("activation-status");
                SpcDevicePairingResult.ActivationStatus activationStatus;
                try {
                    activationStatus = SpcDevicePairingResult.ActivationStatus.fromSpcString(activation);
                } catch (IllegalArgumentException e) {throw new SpcValidationException("illegal activation status '" + activation + "'", "activation-status", spcRequest, this);
                }
                String service = jSONObject.getString("companion-device-service");
                SpcDevicePairingResult.CompanionServiceType serviceType;
                try {
                    serviceType = SpcDevicePairingResult.CompanionServiceType.fromSpcString(service);
                } catch (IllegalArgumentException e) {throw new SpcValidationException("illegal companion device service '" + service + "'", "companion-device-service", spcRequest, this);
                }
                // Counts how many identity keys are present, since one alone is enough.
                int length = IDENTITY_FIELDS.length;
                int identityCount = 0;
                for (int k = 0; k < length; k++) {
                    if (jSONObject.has(IDENTITY_FIELDS[k])) {identityCount++;
                    }
                }
                if (identityCount == 0) {throw new SpcValidationException("paired device missing identity", TextUtils.join("/", IDENTITY_FIELDS), spcRequest, this);
                }
                // optString gives an empty string for absent optional fields; service-status and
                // call-fwd-status must be ints, and a missing one throws JSONException, caught
                // below.
                arrayList.add(new SpcDevicePairingResult(activationStatus, serviceType, jSONObject.optString("iccid"), jSONObject.optString("eid"), jSONObject.optString("imei"), jSONObject.optString("meid"), jSONObject.optString("alt-smdp-fqdn"), jSONObject.getInt("service-status"), jSONObject.getInt("call-fwd-status"), getBooleanParam("call-fork-status", jSONObject, spcRequest), getBooleanParam("log-sync-status", jSONObject, spcRequest), getBooleanParam("msg-sync-status", jSONObject, spcRequest)));
            }
            putResult("secondary-devices-paired", arrayList.toArray(new SpcDevicePairingResult[0]));
        } catch (JSONException e) {throw new SpcValidationException("error processing paired device data:" + e.getMessage(), "secondary-devices-paired", spcRequest, this);
        }
    }

    /**
     * Checks run in a fixed order: status, then response-id, then id match, then the action's
     * rules. Only after all of these pass is an action-specific parser run.
     */
    public void validate(SpcRequest2 spcRequest) throws SpcValidationException {
        if (!hasValidParam("status")) {
            throw new SpcValidationException("missing or invalid status", "status", spcRequest, this);
        } else if (!hasValidParam("response-id")) {
            throw new SpcValidationException("missing responseid", "response-id", spcRequest, this);
        } else {
            int intParam = getIntParam("response-id");
            int requestId = spcRequest.getRequestId();
            // A mismatch is reported as request id/response id, for example "(12/13)".
            if (requestId == intParam) {
                int rawStatus = getRawStatus();
                // required response params per status code for this action
                Map statusRules = (Map) ActionRules.ACTION_STATUS_VALIDATION_RULES.get(spcRequest.getAction());
                if (statusRules != null) {
                    try {
                        // A status with no matching StatusCode is stored as STATUS_UNKNOWN, so
                        // getStatusCode never returns null once this point is reached.
                        putResult("status", SpcActionResult.StatusCode.valueOf(getRawStatus()));
                    } catch (IllegalArgumentException e) {
                        putResult("status", SpcActionResult.StatusCode.STATUS_UNKNOWN);
                    }
                    // The int status is boxed to look up the keys required for that status; a null
                    // result means the status is not expected for this action.
                    String[] strArr = (String[]) statusRules.get(rawStatus);
                    if (strArr != null) {
                        for (String str : strArr) {
                            if (!hasParam(str)) {
                                throw new SpcValidationException("missing required param '" + str + "' for action '" + spcRequest.getAction() + "' with response code: " + rawStatus, str, spcRequest, this);
                            }
                        }
                        String action = spcRequest.getAction();
                        // Actions not listed here finish once the required-key check has passed.
                        switch (action) {
                            case "getEntitlement":
                            case "queryEntitlement":
                                parseEntitlements(spcRequest);
                                return;
                            case "querySIMStatus":
                            case "getSIMStatus":
                                parsePairedDevices(spcRequest);
                                return;
                            case "queryNSHostAlias":
                                parseHostAlias(spcRequest);
                                return;
                            default:
                                return;
                        }
                    } else {logResponseCode();throw new SpcValidationException("unexpected status '" + rawStatus + "' for request action '" + spcRequest.getAction() + "'", "status", spcRequest, this);
                    }
                } else {throw new SpcValidationException("cannot validate response due to unexpected request action '" + spcRequest.getAction() + "'", null, spcRequest, this);
                }
            } else {throw new SpcValidationException("mismatched request/response id (" + requestId + "/" + intParam + ")", "response-id", spcRequest, this);
            }
        }
    }

    /**
     * Builds a key=value list joined by "&"; the order follows Hashtable iteration, not arrival
     * order, and values are not escaped.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean z2 = true;
        for (String str : params.keySet()) {
            if (!z2) {sb.append("&");
            }
            sb.append(str);
            sb.append("=");
            sb.append(getParam(str));
            z2 = false;
        }
        return sb.toString();
    }

    /**
     * Rethrows with the offending value in the message so entitlement errors show which code was
     * rejected.
     */
    public static SpcEntitlementResult.EntitlementResultCode toEntitlementResultCode(int i) {try {
        return SpcEntitlementResult.EntitlementResultCode.valueOf(i);
    } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("illegal entitlement result value '" + i + "'");
    }
    }

    /**
     * Turns a JSON syntax error into IllegalArgumentException, keeping the cause.
     */
    public static SpcEntitlementResult parseEntitlementResult(String str) {try {
        return parseEntitlementJson(new JSONObject(str));
    } catch (JSONException e) {
        throw new IllegalArgumentException("invalid json entitlement result:  " + e.getMessage(), e);
    }
    }

    /**
     * Requires entitlement-name and entitlement-status; an empty name or an unknown status code
     * also throws. All failures are IllegalArgumentException, which parseEntitlements converts to
     * SpcValidationException.
     */
    public static SpcEntitlementResult parseEntitlementJson(JSONObject jSONObject) {
        try {
            String string = jSONObject.getString("entitlement-name");
            int i = jSONObject.getInt("entitlement-status");
            if (!ByteUtils.isNullOrEmpty(string)) {
                return new SpcEntitlementResult(string, toEntitlementResultCode(i), jSONObject.toString());
            }
            throw new IllegalArgumentException("null/empty result entitlement name");
        } catch (JSONException e) {
            throw new IllegalArgumentException("error processing entitlement response: " + e.getMessage());
        }
    }
}
