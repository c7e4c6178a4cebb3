/*
 * Abstract entry point of the client SDK. It declares what a concrete implementation must provide:
 * building requests, processing server responses, registering, authenticating and verifying,
 * sending messages, managing authenticators, and configuring listeners, extensions and debug
 * logging. Most operations take the calling Activity, and parameters pass as raw HashMaps.
 */
package com.dorrotro.android.client.fidoagentapi;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AuthResult;
import unnamed.OperationListener;
import unnamed.SessionData2;

public abstract class IAppSDKPlus {

    /**
     * Server protocol styles; ServerConfig falls back to JSON when given null.
     */
    public enum ServerAdapter {
        JSON,
        COOKIE,
        OIDC,
        OPENAM,
        PING;
    }

    public abstract AuthResult authenticate(Activity activity, SessionData2 session, HashMap params);

    public abstract SessionData2 buildRequest(Activity activity, SessionData2 session, HashMap params);

    public abstract void cancelOperation(Activity activity, SessionData2 session, HashMap params);

    public abstract void dismissDialog(Activity activity, String message);

    public abstract JSONArray getAuthenticators(Activity activity, SessionData2 session);

    public abstract String getVersion(Activity activity);

    public abstract void processResponse(Activity activity, SessionData2 session, JSONObject response);

    public abstract void register(Activity activity, SessionData2 session, HashMap params);

    public abstract void removeAuthenticator(Activity activity, String message);

    public abstract void sendMessage(Activity activity, SessionData2 session, String message, HashMap params);

    public abstract void setDebugEnabled(boolean enabled);

    public abstract void setExtensions(List extensions);

    public abstract void setListener(OperationListener listener);

    public abstract AuthResult verify(Activity activity, SessionData2 session, String message, HashMap params);
}
