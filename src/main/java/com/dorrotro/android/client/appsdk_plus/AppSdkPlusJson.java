/*
 * Carries the parameters of one SDK call (server URLs, protocol, requested method, session and
 * registration data, extras) as a Gson-mapped object. Instances are built from a config or from
 * explicit values. serialize turns them into a JSON string and deserialize rebuilds them. Both
 * register a custom SessionData adapter, so that field round-trips only through the matching
 * serializer and deserializer pair.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.ProtocolType;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AppSdkPlusJson {
    public static final int API_0 = 0;
    public static final int API_1 = 1;
    public static final String API_META_KEY = "API";

    /**
     * Gson writes and reads these constants by their names, so renaming one changes the JSON that
     * is produced and accepted.
     */
    public enum Method {
        register,
        authenticate,
        transact,
        checkRegPossible,
        checkAuthPossible,
        checkTransPossible,
        deregister,
        update,
        clearLocalRegistrations,
        hasPlatformAuthenticator
    }

    @Expose
    public String regServerURL;

    @Expose
    public String authServerURL;

    @Expose
    public ProtocolType protocolType;

    @Expose
    public Method method;

    @Expose
    public boolean sendDiscoveryInfo;

    @Expose
    public JSONObject jsonRegAuthrInfo;

    @Expose
    public List<String> sessionKeys;

    @Expose
    public String serverAdapter;

    @Expose
    public String aaid;

    @Expose
    public SessionData sessionData;

    @Expose
    public RegData regData;

    @Expose
    public HashMap<String,String> extras;

    @Expose
    public String transactionID;

    @Expose
    public String appIDUrl;

    @Expose
    public String policy;

    @Expose
    public int version;

    public AppSdkPlusJson(AppSdkPlusConfig config) {
        // The config's restClientParams value becomes serverAdapter. protocolType is assigned only
        // after the delegated constructor runs, since that constructor leaves it null.
        this(config.regServerURL, config.authServerURL, config.restClientParams, config.sendDiscoveryInfo);
        this.protocolType = config.protocolType;
    }

    public AppSdkPlusJson(String regServerURL, String authServerURL, String serverAdapter, boolean sendDiscoveryInfo) {
        this.regServerURL = regServerURL;
        this.authServerURL = authServerURL;
        this.serverAdapter = serverAdapter;
        this.sendDiscoveryInfo = sendDiscoveryInfo;
        // A null or empty adapter falls back to "JSON", the name of AuthType.JSON.
        if (serverAdapter == null || serverAdapter.isEmpty()) {
            this.serverAdapter = AuthType.JSON.name();
        }
    }

    /**
     * A fresh Gson is built on each call, with a SessionData deserializer that mirrors the
     * serializer used by serialize.
     */
    public static AppSdkPlusJson deserialize(String json) {
        return new GsonBuilder().registerTypeAdapter(SessionData.class, new SessionDataDeserializer()).create().fromJson(json, AppSdkPlusJson.class);
    }

    public String serialize() {
        return new GsonBuilder().registerTypeAdapter(SessionData.class, new SessionDataSerializer()).create().toJson(this, AppSdkPlusJson.class);
    }

}
