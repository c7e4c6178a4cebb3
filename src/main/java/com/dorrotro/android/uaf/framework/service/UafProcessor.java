/*
 * Turns one UAF protocol message into response text by driving the engine in a fixed order: pick
 * the 1.0 message, parse it, start extension processing, choose authenticators, run the operation,
 * then finish extensions on the response. The authenticator and operation steps run under KeyLock.
 * They are repeated while the engine reports a cancel and the task allows a retry. UafRequestTask
 * carries the caller's details and flags into every engine call.
 */
package com.dorrotro.android.uaf.framework.service;

import android.content.Context;

import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.KeyLock;
import com.dorrotro.android.client.utils.Outcome;
import com.garletra.uaf.ver0100.engine.UafEngine;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Runs one UAF request through the engine: parse, extensions, authenticator selection, the ASM
 * calls and the response's extensions. A cancel is retried when a filter asked for it.
 */
public class UafProcessor {

    /** What is known of one request and its caller, and what the steps leave for each other. */
    public static class UafRequestTask {
        public int mCallingPid;
        public int mCallingUid;
        public ActivityProxy mActivityProxy;
        public String mOrigin;
        public boolean mIsLocal;
        public Context mContext;
        public String mCallerPkgName;
        public boolean mCheckPolicy;
        public String mChannelBindings;
        public boolean mShowWhenLocked;
        public List<IAuthenticatorFilter> mAuthenticatorFilters;
        public boolean mRetryOnCancel;
        public JsonObject mAdditionalData;

        /**
         * The object is created on first use, so mAdditionalData stays null until a value is
         * added; adding an existing key replaces the earlier value.
         */
        public void addAdditionalData(String key, JsonElement value) {
            if (mAdditionalData == null) {
                mAdditionalData = new JsonObject();
            }
            mAdditionalData.add(key, value);
        }
    }

    /**
     * One engine per processor, shared by every process call.
     */
    public final UafEngine engine = new UafEngine();

    /**
     * uafProtocolMessage: the JSON array of UAF messages; the one for UAF 1.0 is processed.
     * Returns the response array, or null when there is none (Dereg, policy check).
     */
    public String process(UafRequestTask task, String uafProtocolMessage) {
        Object request = engine.parseRequest(select(uafProtocolMessage));
        // Started once before the loop, so a retried attempt keeps the same extension manager.
        ExtensionManager manager = engine.startExtensionProcessing(task, request);
        JsonElement response;
        while (true) {
            // Activated at the start of each attempt and unlocked in finally, so the lock is
            // released on the policy-check return, on any thrown error and before a retry.
            KeyLock.getInstance().activate();
            try {
                List<Authenticator> authenticators = engine.getAuthenticators(task, request);
                if (task.mCheckPolicy) {
                    return null;
                }
                response = engine.process(task, request, authenticators);
                break;
            } catch (UafException e) {
                // Only a CANCELED error with mRetryOnCancel set loops again, which fetches the
                // authenticators anew; any other error propagates.
                if (e.error() != Outcome.CANCELED || !task.mRetryOnCancel) {
                    throw e;
                }
            } finally {
                KeyLock.getInstance().unlock();
            }
        }
        if (response == null) {
            return null;
        }
        if (manager != null) {
            response = engine.finishExtensionProcessing(response, manager);
        }
        // The single response goes back inside a one-element JSON array.
        JsonArray array = new JsonArray();
        array.add(response);
        return array.toString();
    }

    /**
     * Returns the first message whose header.upv is exactly major 1, minor 0, so a 1.1 message is
     * skipped. Input that is not a JSON array of objects carrying header.upv major and minor gives
     * PROTOCOL_ERROR. A well-formed array with no 1.0 entry, an empty one included, gives
     * NOT_COMPATIBLE.
     */
    static JsonElement select(String uafProtocolMessage) {
        try {
            JsonArray messages = JsonParser.parseString(uafProtocolMessage).getAsJsonArray();
            for (JsonElement message : messages) {
                JsonObject upv = message.getAsJsonObject().getAsJsonObject("header").getAsJsonObject("upv");
                if (upv.get("major").getAsInt() == 1 && upv.get("minor").getAsInt() == 0) {
                    return message;
                }
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException | ClassCastException e) {
            throw new UafException(Outcome.PROTOCOL_ERROR, "Malformed UAF message");
        }
        throw new UafException(Outcome.NOT_COMPATIBLE, "No UAF 1.0 message");
    }
}
