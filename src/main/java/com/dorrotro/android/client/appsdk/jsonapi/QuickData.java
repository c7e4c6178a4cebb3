/*
 * Pulls the data needed for quick authentication out of a server message and prepares a challenge
 * from it. fromServer decodes the message, keeps the app id, the first authenticator's keyID and
 * aaid and the quick auth data, and returns them as JSON. A caller later restores that JSON with
 * fromJson and calls generateChallenge. That call replaces the derivation inputs with the computed
 * challenge.
 */
package com.dorrotro.android.client.appsdk.jsonapi;

import android.content.Context;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.PBKDF2Helper;
import com.dorrotro.android.client.utils.TimeProviderManager;

import java.util.List;

public class QuickData {

    @Expose
    public String aaid;

    @Expose
    public String keyID;

    @Expose
    public String appID;

    @Expose
    public QuickAuthData quickAuthData;

    public QuickData() {
        this.quickAuthData = new QuickAuthData();
    }

    /**
     * Returns null when the value does not decode, is empty, has no server part, has no
     * authenticator result, or lacks quickAuthData or its saltSuffix.
     */
    public static String fromServer(String serverValue, Context applicationContext) {
        final Server server;
        try {
             // The input is URL-safe Base64 of UTF-8 JSON. Malformed Base64 raises
             // IllegalArgumentException, which the catch turns into null.
             String val = new String(Base64.decode(serverValue.getBytes(Charsets.utf8Charset), Base64.URL_SAFE), Charsets.utf8Charset);
             if (val.isEmpty()) {
                 return null;
             }
             Message message = new Gson().fromJson(val, Message.class);
             server = message.server;
             if (server == null) {
                 return null;
             }
        }
        catch (IllegalArgumentException | JsonSyntaxException e) {
            Logger.w("QuickData", "Failed to retrieve QuickData from message", e);
            return null;
        }
        
        List<Server.AuthenticatorResult> authenticatorsResult = server.authenticatorsResult;
        if(authenticatorsResult == null || authenticatorsResult.isEmpty()) {
            return null;
        }
        
        QuickAuthData quickAuthData = server.quickAuthData;
        // saltSuffix is required because generateChallenge feeds it into the key derivation.
        if((quickAuthData == null) || (quickAuthData.saltSuffix == null)) {
            return null;
        }

        QuickData quickData = new QuickData();
        // A missing or empty server appID falls back to AppUtils.getAppID with a null package.
        quickData.appID = server.appID == null || server.appID.isEmpty()
                ? AppUtils.getAppID(applicationContext, null)
                : server.appID;
        // Only the first authenticator result is used. Any further results are ignored.
        quickData.keyID = server.authenticatorsResult.get(0).keyID;
        quickData.aaid = server.authenticatorsResult.get(0).aaid;
        quickData.quickAuthData = server.quickAuthData;
        
        return quickData.toJson();
    }

    /**
     * The challenge must be computed before the clearing below, because the cleared fields are its
     * inputs. The challenge is derived with PBKDF2Helper from the current time, keyID, appID,
     * saltSuffix, minIterations and keyLength.
     */
    public void generateChallenge() {
        if(!isNotEmpty()) {
            throw new AppSDKException(ResultType.FAILURE, "Invalid or empty quick auth data");
        }
        final long clientTime = TimeProviderManager.getInstance().getCurrentTime();
        quickAuthData.challenge = PBKDF2Helper.generateChallenge(clientTime, keyID, appID, quickAuthData.saltSuffix, quickAuthData.algorithm.minIterations, quickAuthData.keyLength);
        // The iteration count is kept as a string in iterations, and the client time is recorded
        // so the other side can use the same values.
        quickAuthData.algorithm.iterations = quickAuthData.algorithm.minIterations.toString();
        quickAuthData.clientTime = String.valueOf(clientTime);

        // Setting these to null means Gson's default settings leave them out of the JSON output.
        quickAuthData.algorithm.minIterations = null;
        quickAuthData.saltSuffix = null;
        quickAuthData.keyLength = null;
    }

    public boolean isNotEmpty() {
        return quickAuthData.isNotEmpty();
    }

    public static QuickData fromJson(String content) {
        return new Gson().fromJson(content, QuickData.class);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
