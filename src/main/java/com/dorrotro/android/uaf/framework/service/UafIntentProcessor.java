/*
 * Handles one UAF client intent and builds the answer intent. processIntent initializes Mfac and
 * stamps the answer with this app's MfacIntentActivity component. It parses UAFIntentType and
 * fills a UafRequestTask with the caller's pid, uid, package, origin and channel bindings.
 * DISCOVER and completion status are answered directly. CHECK_POLICY and UAF_OPERATION go through
 * run, which hands the inner UAF message to UafProcessor and maps failures to an outcome. Every
 * return passes through answer, which sets the result type and the UAF error code.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.fidoagentapi.internal.UAFIntentType;
import com.dorrotro.android.client.fidoagentapi.internal.UAFMessage;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * The FIDO UAF client's intent protocol: reads a UAF intent (DISCOVER, CHECK_POLICY,
 * UAF_OPERATION, UAF_OPERATION_COMPLETION_STATUS), runs it and builds the answer intent
 * (UAFIntentType, componentName, errorCode, and the discovery data or UAF message).
 */
public class UafIntentProcessor {
    static final String TAG = "UafIntentProcessor";

    public Intent processIntent(Intent intent, Context context, ActivityProxy activityProxy, boolean local) {
        // Mfac must be initialized first, since AuthenticatorManager reads its config during
        // discovery.
        Mfac.init(context);
        Intent result = new Intent();
        result.putExtra("componentName", new ComponentName(context.getPackageName(), MfacIntentActivity.class.getName()).flattenToString());
        UAFIntentType type;
        try {
            // A missing extra makes valueOf(null) throw NullPointerException, and an unknown name
            // throws IllegalArgumentException. Both are answered with PROTOCOL_ERROR as an
            // operation result.
            type = UAFIntentType.valueOf(intent.getStringExtra("UAFIntentType"));
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e(TAG, "Invalid UAFIntentType");
            return answer(result, UAFIntentType.UAF_OPERATION_RESULT, Outcome.PROTOCOL_ERROR);
        }

        UafProcessor.UafRequestTask task = new UafProcessor.UafRequestTask();
        task.mContext = context;
        task.mActivityProxy = activityProxy;
        task.mIsLocal = local;
        // Outside an incoming Binder call, these return this process's own pid and uid.
        task.mCallingPid = Binder.getCallingPid();
        task.mCallingUid = Binder.getCallingUid();
        // A local call's caller is this app itself; otherwise the activity proxy supplies the
        // calling package.
        task.mCallerPkgName = local ? context.getPackageName() : activityProxy.getCallingPackage();
        task.mOrigin = intent.getStringExtra("origin");
        task.mChannelBindings = intent.getStringExtra("channelBindings");

        switch (type) {
            case DISCOVER:
                result.putExtra("discoveryData", discoveryData(activityProxy));
                return answer(result, UAFIntentType.DISCOVER_RESULT, Outcome.SUCCESS);
            case CHECK_POLICY:
                // CHECK_POLICY shares run with UAF_OPERATION; only this flag and the result type
                // differ.
                task.mCheckPolicy = true;
                return run(task, intent, result, UAFIntentType.CHECK_POLICY_RESULT);
            case UAF_OPERATION:
                return run(task, intent, result, UAFIntentType.UAF_OPERATION_RESULT);
            case UAF_OPERATION_COMPLETION_STATUS:
                // The completion status is only logged, and the answer echoes the same type with
                // SUCCESS.
                Logger.i(TAG, "Completion status: " + intent.getExtras().get("responseCode"));
                return answer(result, UAFIntentType.UAF_OPERATION_COMPLETION_STATUS, Outcome.SUCCESS);
            // Other values, such as the *_RESULT types, are not requests and get PROTOCOL_ERROR.
            default:
                return answer(result, UAFIntentType.UAF_OPERATION_RESULT, Outcome.PROTOCOL_ERROR);
        }
    }

    Intent run(UafProcessor.UafRequestTask task, Intent intent, Intent result, UAFIntentType resultType) {
        UAFMessage out = new UAFMessage();
        Outcome outcome;
        try {
            UAFMessage in = new Gson().fromJson(intent.getStringExtra("message"), UAFMessage.class);
            // A missing message extra parses to null, and a message without uafProtocolMessage is
            // rejected the same way as PROTOCOL_ERROR.
            if (in == null || in.uafProtocolMessage == null) {
                throw new UafException(Outcome.PROTOCOL_ERROR, "No UAF message");
            }
            String response = new UafProcessor().process(task, in.uafProtocolMessage);
            // A null response becomes an empty string so a successful answer still carries a
            // message.
            out.uafProtocolMessage = response != null ? response : "";
            outcome = Outcome.SUCCESS;
        } catch (JsonParseException e) {
            // Malformed message JSON from the caller is answered as a protocol error.
            outcome = Outcome.PROTOCOL_ERROR;
        } catch (UafException e) {
            Logger.e(TAG, "UAF request failed: " + e.getMessage());
            outcome = e.error();
            // The exception's additional data is merged into the task's. Keys from the exception
            // replace same-named keys already there.
            if (e.getAdditionalData() != null) {
                if (task.mAdditionalData == null) {
                    task.mAdditionalData = new JsonObject();
                }
                for (String key : e.getAdditionalData().keySet()) {
                    task.mAdditionalData.add(key, e.getAdditionalData().get(key));
                }
            }
        }
        // additionalData is attached on success and failure alike, whenever the task gathered any.
        if (task.mAdditionalData != null) {
            out.additionalData = task.mAdditionalData.toString();
        }
        // run always sets the message extra; on failure its uafProtocolMessage stays unset.
        result.putExtra("message", new Gson().toJson(out));
        return answer(result, resultType, outcome);
    }

    static Intent answer(Intent result, UAFIntentType type, Outcome outcome) {
        // Returns the same intent, so callers can return answer(...) directly.
        return result.putExtra("UAFIntentType", type.name()).putExtra("errorCode", outcome.getUafErrorCode());
    }

    /** UAF DiscoveryData: the versions spoken and the authenticators available. */
    static String discoveryData(ActivityProxy activityProxy) {
        JsonObject data = new JsonObject();
        JsonArray versions = new JsonArray();
        JsonObject version = new JsonObject();
        // Only UAF 1.0 is advertised: supportedUAFVersions is [{"major":1,"minor":0}].
        version.addProperty("major", 1);
        version.addProperty("minor", 0);
        versions.add(version);
        data.add("supportedUAFVersions", versions);
        JsonArray available = new JsonArray();
        // Discovery runs a fresh GetInfo round on every reachable ASM, so failing modules are
        // simply absent from availableAuthenticators.
        for (Authenticator authenticator : AuthenticatorManager.instance(activityProxy).getAuthenticators()) {
            AuthenticatorInfo info = authenticator.getAuthnrInfo();
            available.add(new Gson().toJsonTree(info));
        }
        data.add("availableAuthenticators", available);
        return data.toString();
    }
}
