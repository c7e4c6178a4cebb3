package unnamed;

import android.app.Activity;
import android.content.Context;

import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.AppSdkPlusConfig;
import com.dorrotro.android.client.appsdk_plus.AuthenticationData;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.fidoagentapi.AppSDKException;
import com.dorrotro.android.client.fidoagentapi.Extension;
import com.dorrotro.android.client.fidoagentapi.IAppSDKPlus;
import com.dorrotro.android.client.fidoagentapi.ResultType;
import com.dorrotro.android.client.fidoagentapi.ServerConfig;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The FIDO agent's SDK: the public agent API (IAppSDKPlus) over the client SDK (AppSDKPlus) with the
 * agent's server targets (ServerConfig: endpoint = registration URL, clientId = authentication URL).
 * The SDK's errors come back as the agent API's AppSDKException with the same result type.
 */
public class AppSdkPlusImpl extends IAppSDKPlus {
    final AppSDKPlus sdk;
    OperationListener listener;

    public AppSdkPlusImpl(ServerConfig serverConfig, Context context) {
        sdk = new AppSDKPlus(new AppSdkPlusConfig(serverConfig.endpoint, serverConfig.clientId,
                serverConfig.serverAdapter.name(), serverConfig.sslEnabled).setRemote(true), context);
    }

    /** register */
    @Override
    public SessionData2 buildRequest(Activity activity, SessionData2 session, HashMap params) {
        AuthenticationData data = call(() -> sdk.register(activity, toSdk(session), extras(params)));
        return data == null ? null : fromSdk(data.sessionData);
    }

    /** checkRegPossible */
    @Override
    public void cancelOperation(Activity activity, SessionData2 session, HashMap params) {
        call(() -> sdk.checkRegPossible(activity, toSdk(session), extras(params)));
    }

    @Override
    public AuthResult authenticate(Activity activity, SessionData2 session, HashMap params) {
        return toResult(call(() -> sdk.authenticate(activity, toSdk(session), extras(params))));
    }

    /** checkAuthPossible against the server */
    @Override
    public void register(Activity activity, SessionData2 session, HashMap params) {
        call(() -> {
            sdk.checkAuthPossible(activity, toSdk(session), extras(params));
            return null;
        });
    }

    /** checkAuthPossible for an app ID, locally */
    @Override
    public void removeAuthenticator(Activity activity, String appIdUrl) {
        call(() -> {
            sdk.checkAuthPossible(activity, appIdUrl, null);
            return null;
        });
    }

    /** transact */
    @Override
    public AuthResult verify(Activity activity, SessionData2 session, String transactionId, HashMap params) {
        return toResult(call(() -> sdk.transact(activity, toSdk(session), transactionId, extras(params))));
    }

    /** checkTransPossible */
    @Override
    public void sendMessage(Activity activity, SessionData2 session, String transactionId, HashMap params) {
        call(() -> {
            sdk.checkTransPossible(activity, toSdk(session), transactionId, extras(params));
            return null;
        });
    }

    /** the user's registrations on the server */
    @Override
    public JSONArray getAuthenticators(Activity activity, SessionData2 session) {
        return call(() -> sdk.getRegistrations(activity, toSdk(session), extras(null)));
    }

    /** deregister: the registration of jsonRegAuthrInfo's handle, all of them without one */
    @Override
    public void processResponse(Activity activity, SessionData2 session, JSONObject regInfo) {
        String handle = regInfo == null ? null : regInfo.optString("handle", null);
        call(() -> {
            if (handle == null || handle.isEmpty()) {
                sdk.deleteAllRegistrations(activity, toSdk(session), extras(null));
            } else {
                sdk.deleteRegistration(activity, toSdk(session), handle, extras(null));
            }
            return null;
        });
    }

    /** clearLocalRegistrations of an app ID */
    @Override
    public void dismissDialog(Activity activity, String appIdUrl) {
        call(() -> {
            sdk.clearLocalRegistrations(activity, appIdUrl, null);
            return null;
        });
    }

    /** the device id */
    @Override
    public String getVersion(Activity activity) {
        return call(sdk::getDeviceId);
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        sdk.setSendDiscoveryInfo(enabled);
    }

    /** the session keys to carry between requests */
    @Override
    public void setExtensions(List extensions) {
        sdk.setSessionKeys(extensions);
    }

    @Override
    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    /** The caller's extras, plus the listener's extensions that the extras' list lacks. */
    final HashMap<String, String> extras(HashMap params) {
        HashMap<String, String> extras = params == null ? new HashMap<>() : new HashMap<String, String>(params);
        if (listener != null && !listener.getExtensions().isEmpty()) {
            Gson gson = new Gson();
            String given = extras.get("extensions");
            JsonArray list = given == null || given.isEmpty() ? new JsonArray() : JsonParser.parseString(given).getAsJsonArray();
            for (Extension extension : listener.getExtensions()) {
                boolean present = false;
                for (JsonElement e : list) {
                    present |= e.isJsonObject() && e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsString().equals(extension.id);
                }
                if (!present) {
                    list.add(gson.toJsonTree(extension));
                }
            }
            extras.put("extensions", list.toString());
        }
        return extras;
    }

    static SessionData toSdk(SessionData2 session) {
        SessionData data = new SessionData();
        if (session != null) {
            for (Map.Entry<String, String> e : session.getDataMap().entrySet()) {
                data.put(e.getKey(), e.getValue());
            }
        }
        return data;
    }

    static SessionData2 fromSdk(SessionData data) {
        if (data == null) {
            return null;
        }
        SessionData2 session = new SessionData2();
        session.setData(data.getMap());
        return session;
    }

    static AuthResult toResult(AuthenticationData data) {
        AuthResult result = new AuthResult();
        if (data != null) {
            result.sessionData = fromSdk(data.sessionData);
            result.profileData = data.profileData;
        }
        return result;
    }

    /** Runs an SDK call; its AppSDKException becomes the agent API's one (same result type, details kept). */
    static <T> T call(Supplier<T> op) {
        try {
            return op.get();
        } catch (com.dorrotro.android.client.appsdk.AppSDKException e) {
            ResultType type;
            try {
                type = ResultType.valueOf(e.getResultType().name());
            } catch (IllegalArgumentException unknown) {
                type = ResultType.FAILURE;
            }
            throw new AppSDKException(type, e.getMessage(), e).setAdditionalData(e.getAdditionalData());
        } catch (IllegalArgumentException e) {
            throw new AppSDKException(ResultType.FAILURE, e.getMessage(), e);
        }
    }
}
