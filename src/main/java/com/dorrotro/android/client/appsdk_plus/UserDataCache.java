/*
 * Keeps a per-user record of authenticator registrations: FIDO2 credential handles with their
 * attachment type, UAF key ids, a second device id, a push handle and stored quick-auth data. Each
 * record sits in a private SharedPreferences file and in an in-memory map under the key
 * "nnl.userDataCache." plus the username, or plus the active user when the name is null or empty.
 * getUserData reads memory first, then preferences. setUserData writes both places. onComplete
 * receives operation results, edits the matching record for DELETE_REG, REG, AUTH and LIST_REG,
 * and then merges any quick data the operation carries into that user's quickAuth object.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.common.DeviceIDUtil;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.utils.Charsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

public class UserDataCache implements IOperationResultListener {

    /**
     * Shared instance, created lazily by getInstance; the constructor is public, so separately
     * built instances keep their own map.
     */
    public static UserDataCache instance = null;

    public final String deviceId;
    public final SharedPreferences preferences;
    /**
     * In-memory copies keyed by the full preference key, not the bare username; getUserData
     * returns these same objects, so a caller's edits are visible here before setUserData persists
     * them.
     */
    public final HashMap<String, UserData> userDataMap = new HashMap<>();

    /**
     * Each constant's name field holds its lowercase constant name, e.g. CROSS_PLATFORM gives
     * "cross_platform"; Fido2Credential stores these strings, and they are compared with
     * operationData.authenticatorAttachment.
     */
    public enum AuthenticatorAttachment {
        CROSS_PLATFORM,
        PLATFORM,
        UNKNOWN;

        public final String name;

        AuthenticatorAttachment() {
            this.name = this.name().toLowerCase();
        }

    }
    /**
     * Both fields are final, so changing a credential's attachment means removing the object and
     * adding a new one, as AUTH does.
     */
    public static class Fido2Credential {
        public final String handle;
        public final String authenticatorAttachment;

        public Fido2Credential(final String handle, final String authenticatorAttachment) {
            this.handle = handle;
            this.authenticatorAttachment = authenticatorAttachment;
        }
    }

    /**
     * Serialized whole by Gson into one preference string; fido2CredentialIds is written as an
     * array of objects, each with a handle and an attachment.
     */
    public static class UserData {
        public ArrayList<Fido2Credential> fido2CredentialIds = new ArrayList<>();
        public HashSet<String> uafKeyIds = new HashSet<>();
        public String secondDeviceId;
        public String pushHandle;
        public JsonObject quickAuth;

        /**
         * Returns true only when at least one credential has the attachment "platform";
         * "cross_platform" or "unknown" credentials don't count, and a null or empty list gives
         * false.
         */
        public boolean hasPasskey() {
            if (fido2CredentialIds != null && !fido2CredentialIds.isEmpty()) {
                for (Fido2Credential fido2Credential : fido2CredentialIds) {
                    if (AuthenticatorAttachment.PLATFORM.name.equals(fido2Credential.authenticatorAttachment)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public UserDataCache(final Context context)
    {
        // One private preference file holds every user's record, each under its own key.
        this.preferences = context.getSharedPreferences("nnl.userDataCache", Context.MODE_PRIVATE);
        // Compared in LIST_REG with each registration's "id" so that only this device's
        // registrations are kept.
        this.deviceId = new DeviceIDUtil(context).getDeviceId();
    }

    /**
     * Fallback for stored JSON that Gson cannot map, such as a fido2CredentialIds array of plain
     * strings; each string becomes a credential with attachment "unknown". Both arrays are read
     * without a presence check, so the stored JSON must contain them.
     */
    public static UserData parseUserData(final String userDataString) {
        JsonObject jsonObject = JsonParser.parseString(userDataString).getAsJsonObject();
        UserData userData = new UserData();
        JsonArray fido2Array = jsonObject.getAsJsonArray("fido2CredentialIds");
        for (JsonElement element : fido2Array) {
            // We don't know exactly the authenticator attachment type for existing fido2 credentials in cache,
            // so let's set it to UNKNOWN type, and it will be corrected when one of the operations (AUTH, LIST_REG, etc.)
            // is performed  in the client application.
            userData.fido2CredentialIds.add(new Fido2Credential(element.getAsString(), AuthenticatorAttachment.UNKNOWN.name));
        }
        JsonArray uafArray = jsonObject.getAsJsonArray("uafKeyIds");
        for (JsonElement element : uafArray) {
            userData.uafKeyIds.add(element.getAsString());
        }
        // Optional fields are copied only when present and otherwise stay null.
        if (jsonObject.get("secondDevice") != null) {
            userData.secondDeviceId = jsonObject.get("secondDevice").getAsString();
        }
        if (jsonObject.get("pushHandle") != null) {
            userData.pushHandle = jsonObject.get("pushHandle").getAsString();
        }
        if (jsonObject.get("quickAuth") != null) {
            userData.quickAuth = jsonObject.get("quickAuth").getAsJsonObject();
        }
        return userData;
    }

    /**
     * Synchronized lazy singleton; once the instance exists, later calls ignore their context
     * argument.
     */
    public synchronized static UserDataCache getInstance(final Context context) {
        if (instance == null) {
            instance = new UserDataCache(context);
        }
        return instance;
    }

    /**
     * Get the quick auth data for a user, if cache is missing - return null.
     */
    public String getQuickAuthData(final String username, String quicrAuthDataKeyName) {
        // Example: username "alice" gives key "nnl.userDataCache.alice"; a null or "" name uses
        // AppSDKPlus.getActiveUser() instead.
        final String userKey = "nnl.userDataCache." + ((username == null || username.isEmpty()) ? AppSDKPlus.getActiveUser() : username);
        // Reads the persisted string directly and bypasses userDataMap, so edits not yet saved
        // through setUserData are not seen here.
        final String userDataStr = preferences.getString(userKey, null);

        if (userDataStr == null) {
            return null;
        }
        UserData userData;
        try {
            // Gson throws JsonSyntaxException when the stored layout doesn't match UserData, for
            // example when credential ids are strings instead of objects; parseUserData then
            // handles it.
            userData = new Gson().fromJson(userDataStr, UserData.class);
        } catch (JsonSyntaxException e) {
            userData = parseUserData(userDataStr);
        }
        if (userData.quickAuth == null) {
            return null;
        }
        // Uses the same default key name, "data", that onComplete uses when no
        // quickAuthDataKeyName is given.
        if (quicrAuthDataKeyName == null) {
            quicrAuthDataKeyName = "data";
        }
        if (userData.quickAuth.has(quicrAuthDataKeyName)) {
            // The value is the quick-data JSON string that onComplete stored under that key.
            return userData.quickAuth.get(quicrAuthDataKeyName).getAsString();
        }
        return null;
    }

    /**
     * Get the data for a user, if cache is missing - return an empty UserCacheData object.
     */
    public UserData getUserData(final String username) {
        final String userKey = "nnl.userDataCache." + ((username == null || username.isEmpty()) ? AppSDKPlus.getActiveUser() : username);
        UserData userData = null;

        // On a miss, the record is loaded from preferences, or a new empty UserData is created
        // when nothing is stored. The result is cached either way, so later calls return the same
        // object.
        if (!userDataMap.containsKey(userKey)) {
            final String userDataStr = preferences.getString(userKey, null);
            if (userDataStr == null) {
                userData = new UserData();
            } else {
                try {
                    userData = new Gson().fromJson(userDataStr, UserData.class);
                } catch (JsonSyntaxException e) {
                    userData = parseUserData(userDataStr);
                }
            }
            userDataMap.put(userKey, userData);
        } else {
            userData = userDataMap.get(userKey);
        }
        return userData;
    }

    /**
     * Remember the data for a user.
     * @param username The user's name.
     * @param userData User info or null if we want to forget user info.
     */
    public void setUserData(final String username, final UserData userData) {
        final String userKey = "nnl.userDataCache." + ((username == null || username.isEmpty()) ? AppSDKPlus.getActiveUser() : username);
        SharedPreferences.Editor editor;

        // A null userData forgets the user in both the map and the preferences.
        if (userData != null) {
            userDataMap.put(userKey, userData);
            // The object is written in the Gson layout, so later reads take the Gson path rather
            // than parseUserData.
            final String userDataStr = new Gson().toJson(userData);
            editor = preferences.edit().putString(userKey, userDataStr);
        } else {
            userDataMap.remove(userKey);
            editor = preferences.edit().remove(userKey);
        }
        // apply() persists the change asynchronously; the map already holds the new value at this
        // point.
        editor.apply();
    }

    @Override
    public void onComplete(OperationResultListener.ListenerOperationType operationType, IOperationResultListener.OperationData operationData, HashMap<String,String> additionalInfo) {
        String username;
        UserData userData;
        // Only four operation types change the stored record; every type, including the others,
        // continues to the quick-data merge after the switch.
        switch (operationType) {
            case DELETE_REG:
                username = operationData.username;
                userData = getUserData(username);
                String kid = null;
                // With a handle, the first FIDO2 credential with that handle and any equal UAF key
                // id are removed; the handle is then decoded to find the key id of the quick-auth
                // data to drop.
                if (operationData.handle != null && !operationData.handle.isEmpty()) {
                    for (Fido2Credential fido2Credential : userData.fido2CredentialIds) {
                        if (fido2Credential.handle.equals(operationData.handle)) {
                            userData.fido2CredentialIds.remove(fido2Credential);
                            break;
                        }
                    }
                    userData.uafKeyIds.remove(operationData.handle);
                    String tokenString = new String(Base64.decode(operationData.handle.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
                    // For uaf handle, tokenString would be a json array with 3 elements, the last one being the keyId,
                    // so we need to extract that keyId element to remove related quickauth data.
                    JsonArray tokenArray = new Gson().fromJson(tokenString, JsonArray.class);
                    if (tokenArray != null && tokenArray.size() == 3) {
                        kid = tokenArray.get(2).getAsString();
                    }
                } else if (operationData.quickData != null) {
                    QuickData quickData = new Gson().fromJson(operationData.quickData, QuickData.class);
                    kid = quickData.keyID;
                } else {
                    // With neither a handle nor quick data, every cached FIDO2 and UAF
                    // registration for the user is cleared.
                    userData.fido2CredentialIds.clear();
                    userData.uafKeyIds.clear();
                }
                // Also remove quickauth data in case there is some.
                if (userData.quickAuth != null) {
                    // With a key id, only the first quickAuth entry whose stored QuickData has
                    // that keyID is removed, and the loop stops right after the removal. Without a
                    // key id, all quick-auth data is dropped.
                    if (kid != null) {
                        for (Map.Entry<String, JsonElement> quickAuthDataEntry : userData.quickAuth.entrySet()) {
                            QuickData quickData = new Gson().fromJson(quickAuthDataEntry.getValue().getAsString(), QuickData.class);
                            if (kid.equals(quickData.keyID)) {
                                userData.quickAuth.remove(quickAuthDataEntry.getKey());
                                break;
                            }
                        }
                    } else {
                        userData.quickAuth = null;
                    }
                }
                // Pass the remaining quick auth data on in the operation data.
                operationData.quickData = userData.quickAuth != null ? userData.quickAuth.toString() : null;
                setUserData(username, userData);
                break;

            case REG:
                // We create the userData object the first time we register a handle for the user.
                username = operationData.username;
                // REG changes the record only when the result carries additionalInfo.
                if (operationData.additionalInfo != null) {
                    userData = getUserData(username);
                    JsonArray authenticatorsArray = operationData.additionalInfo.getAsJsonArray("authenticatorsResult");
                    if (authenticatorsArray != null) {
                        for (JsonElement authenticatorObject : authenticatorsArray) {
                            if (operationData.protocolFamily != null && operationData.protocolFamily.equals(ProtocolType.FIDO2.protocolName())) {
                                // The attachment is kept only if it equals "cross_platform" or
                                // "platform"; anything else, including null, becomes "unknown".
                                // Example: "platform" stays "platform", while "hybrid" becomes
                                // "unknown".
                                userData.fido2CredentialIds.add(new Fido2Credential(authenticatorObject.getAsJsonObject().get("handle").getAsString(),
                                        Arrays.asList(AuthenticatorAttachment.CROSS_PLATFORM, AuthenticatorAttachment.PLATFORM)
                                                .stream()
                                                .filter(t -> t.name.equals(operationData.authenticatorAttachment))
                                                .map(t -> t.name)
                                                .findFirst()
                                                .orElse(AuthenticatorAttachment.UNKNOWN.name)
                                ));
                            } else {
                                // Non-FIDO2 handles go into a set, so registering the same UAF
                                // handle twice stores it once.
                                userData.uafKeyIds.add(authenticatorObject.getAsJsonObject().get("handle").getAsString());
                            }
                        }
                    }
                    // A second device or push handle in the result overwrites the cached value; if
                    // it is absent, the old value is kept.
                    if (operationData.additionalInfo.get("secondDevice") != null) {
                        userData.secondDeviceId = operationData.additionalInfo.get("secondDevice").getAsString();
                    }
                    if (operationData.additionalInfo.get("pushHandle") != null) {
                        userData.pushHandle = operationData.additionalInfo.get("pushHandle").getAsString();
                    }
                    setUserData(username, userData);
                }
                break;

            case AUTH:
                // We modify the userData object in case we authenticate passkey for the user.
                username = operationData.username;
                // AUTH touches the record only for FIDO2 results, where it can learn a
                // credential's real attachment.
                if (operationData.additionalInfo != null &&
                    operationData.protocolFamily != null && operationData.protocolFamily.equals(ProtocolType.FIDO2.protocolName())) {
                    userData = getUserData(username);
                    JsonArray authenticatorsArray = operationData.additionalInfo.getAsJsonArray("authenticatorsResult");
                    if (authenticatorsArray != null) {
                        for (JsonElement authenticatorObject : authenticatorsArray) {
                            String handle = authenticatorObject.getAsJsonObject().get("handle").getAsString();
                            // Remove the credential if it is found in our cache.
                            for (Fido2Credential fido2Credential : userData.fido2CredentialIds) {
                                if (fido2Credential.handle.equals(handle)) {
                                    userData.fido2CredentialIds.remove(fido2Credential);
                                    break;
                                }
                            }
                            // Finally, add the credential to cache, either correcting authenticator attachment info for already existing credential,
                            // or setting it for the new one.
                            userData.fido2CredentialIds.add(new Fido2Credential(handle,
                                    Arrays.asList(AuthenticatorAttachment.CROSS_PLATFORM, AuthenticatorAttachment.PLATFORM)
                                            .stream()
                                            .filter(t -> t.name.equals(operationData.authenticatorAttachment))
                                            .map(t -> t.name)
                                            .findFirst()
                                            .orElse(AuthenticatorAttachment.UNKNOWN.name)
                            ));
                        }
                    }
                    setUserData(username, userData);
                }
                break;

            case LIST_REG:
                username = operationData.username;
                // LIST_REG rebuilds the cached registrations from the listed ones whose "id"
                // matches this device; a null list leaves the record unchanged.
                if (operationData.registrations != null) {
                    userData = getUserData(username);
                    if (operationData.protocolFamily != null && operationData.protocolFamily.equals(ProtocolType.FIDO2.protocolName())) {
                        ArrayList<Fido2Credential> fido2CredentialIds = new ArrayList<>();
                        for (int i = 0; i < operationData.registrations.length(); i++) {
                            try {
                                JSONObject object = (JSONObject) operationData.registrations.get(i);
                                boolean isThisDevice;
                                try {
                                    // A missing "id" aborts the whole update with AppSDKException
                                    // before setUserData, so nothing is persisted.
                                    isThisDevice = deviceId.equals(object.getString("id"));
                                } catch (org.json.JSONException e){
                                    // Perhaps "id" object is absent
                                    throw new AppSDKException(ResultType.FAILURE, "Failed to cache user authenticators data", e);
                                }
                                if (isThisDevice) {
                                    // Credentials already cached keep their object and attachment;
                                    // handles seen for the first time get "unknown".
                                    boolean fido2CredentialExistsInCache = false;
                                    for (Fido2Credential fido2Credential : userData.fido2CredentialIds) {
                                        if (fido2Credential.handle.equals(object.getString("handle"))) {
                                            fido2CredentialExistsInCache = true;
                                            fido2CredentialIds.add(fido2Credential);
                                            break;
                                        }
                                    }
                                    if (!fido2CredentialExistsInCache) {
                                        fido2CredentialIds.add(new Fido2Credential(object.getString("handle"), AuthenticatorAttachment.UNKNOWN.name));
                                    }
                                }
                            } catch (org.json.JSONException e) {
                                throw new AppSDKException(ResultType.FAILURE, "Failed to cache user authenticators data");
                            }
                        }
                        // Assigned only after the loop completes, so a thrown exception leaves the
                        // FIDO2 list untouched.
                        userData.fido2CredentialIds = fido2CredentialIds;
                    } else {
                        // The UAF set is replaced before the loop. If an exception is thrown, the
                        // in-memory record keeps the partial set, but it is not persisted.
                        userData.uafKeyIds = new HashSet<>();
                        for (int i = 0; i < operationData.registrations.length(); i++) {
                            try {
                                JSONObject object = (JSONObject) operationData.registrations.get(i);
                                boolean isThisDevice;
                                try {
                                    isThisDevice = deviceId.equals(object.getString("id"));
                                } catch (org.json.JSONException e){
                                    // Perhaps "id" object is absent
                                    throw new AppSDKException(ResultType.FAILURE, "Failed to cache user authenticators data", e);
                                }
                                if (isThisDevice) {
                                    userData.uafKeyIds.add(object.getString("handle"));
                                }
                            } catch (org.json.JSONException e) {
                                throw new AppSDKException(ResultType.FAILURE, "Failed to cache user authenticators data");
                            }
                        }
                    }
                    setUserData(username, userData);
                }
                break;
        }
        // Runs after every operation type and stores any non-empty quick data under a key name in
        // the user's quickAuth object.
        String quickDataJson = operationData.quickData;
        if (quickDataJson != null) {
            String username1 = operationData.username;
            // additionalInfo here is the method's map argument, not operationData.additionalInfo;
            // a missing key name falls back to "data".
            String quickAuthDataKeyName1 = additionalInfo.get("quickAuthDataKeyName");
            JsonObject additionalInfo1 = operationData.additionalInfo;

            QuickData quickData = QuickData.fromJson(quickDataJson);
            if (quickData != null && quickData.isNotEmpty()) {
                UserData userData1 = getUserData(username1);
                if (userData1.quickAuth == null) {
                    userData1.quickAuth = new JsonObject();
                }
                // When quick data has neither aaid nor keyID, the key id is taken from the first
                // authenticator handle, decoded as in DELETE_REG; a handle that doesn't decode to
                // a three-element array leaves keyID null.
                if (quickData.aaid == null && quickData.keyID == null && additionalInfo1 != null &&
                        additionalInfo1.has("authenticatorsResult") && !additionalInfo1.get("authenticatorsResult").getAsJsonArray().isEmpty()) {
                    String handle = additionalInfo1.get("authenticatorsResult").getAsJsonArray().get(0).getAsJsonObject().get("handle").getAsString();
                    String tokenString = new String(Base64.decode(handle.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
                    JsonArray tokenArray = new Gson().fromJson(tokenString, JsonArray.class); // It should be an array in case it's a UAF
                    quickData.keyID = tokenArray != null && tokenArray.size() == 3 ? tokenArray.get(2).getAsString() : null;
                    quickDataJson = quickData.toJson();
                }
                // Replaces any earlier value stored under the same key name.
                userData1.quickAuth.addProperty(quickAuthDataKeyName1 != null ? quickAuthDataKeyName1 : "data", quickDataJson);
                setUserData(username1, userData1);
            }
        }
    }

    /**
     * A failed operation leaves the cache unchanged.
     */
    @Override
    public void onFailure(OperationResultListener.ListenerOperationType operationType, RuntimeException appSdkException, HashMap<String,String> additionalInfo) {
        // no-op
    }
}
