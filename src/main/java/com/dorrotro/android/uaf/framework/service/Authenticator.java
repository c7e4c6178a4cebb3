/*
 * Wraps one authenticator of an ASM module and turns its operations into ASM API JSON requests.
 * register, authenticate, deregister and isRegistered all go through send. send fills in the
 * request type, ASM version 1.0 and the authenticator's index. exchange then passes the JSON to
 * the module through the communication client and parses the reply into an ASMResponse. send turns
 * a non-SUCCESS outcome into an AsmException carrying the response extensions. exchange throws
 * when no String answer arrives or it can't be parsed.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.commlib.ICommunicationClient;
import com.dorrotro.android.client.commlib.ICommunicationClientResponse;
import com.dorrotro.android.client.mfac.ASMCommunicationClientRequest;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * One authenticator of an ASM, reached through the ASM's communication client (module id of
 * that client): ASM requests (FIDO UAF ASM API 1.0 JSON) for it go there.
 */
public class Authenticator {
    /**
     * Fallback for getAttestationType when the info lists no attestation types.
     */
    public static final short ATTESTATION_BASIC_FULL = 0x3E07;

    public final ICommunicationClient client;
    public final String moduleId;
    public final AuthenticatorInfo info;
    public final Gson gson = JsonObjectAdapter.GsonBuilder().create();
    /**
     * setKeyIDs keeps this list non-null.
     */
    public List<String> keyIDs = new ArrayList<>();

    public Authenticator(ICommunicationClient client, String moduleId, AuthenticatorInfo info) {
        this.client = client;
        this.moduleId = moduleId;
        this.info = info;
    }

    public AuthenticatorInfo getAuthnrInfo() {
        return info;
    }

    public List<String> getKeyIDs() {
        return keyIDs;
    }

    public void setKeyIDs(List<String> keyIDs) {
        this.keyIDs = keyIDs != null ? keyIDs : new ArrayList<>();
    }

    /** The first attestation type the authenticator offers. */
    public short getAttestationType() {
        // E.g. attestationTypes [X, Y] gives X, while a null or empty list gives
        // ATTESTATION_BASIC_FULL.
        return info.attestationTypes != null && !info.attestationTypes.isEmpty() ? info.attestationTypes.get(0) : ATTESTATION_BASIC_FULL;
    }

    /** Whether the ASM holds a key of this authenticator for the appID (GetRegistrations). */
    public boolean isRegistered(String appId) {
        try {
            // GetRegistrations returns every app registration on the authenticator; the appID is
            // matched here, not by the ASM.
            ASMResponse response = send("GetRegistrations", new ASMRequest());
            if (response.responseData != null && response.responseData.has("appRegs")) {
                for (JsonElement reg : response.responseData.getAsJsonArray("appRegs")) {
                    JsonObject appReg = reg.getAsJsonObject();
                    // An entry counts only if its appID equals appId and its keyIDs array is
                    // non-empty, so an appID with no keys reads as not registered.
                    if (appReg.has("appID") && appId.equals(appReg.get("appID").getAsString())
                            && appReg.has("keyIDs") && appReg.getAsJsonArray("keyIDs").size() > 0) {
                        return true;
                    }
                }
            }
        } catch (AsmException e) {
            // Any failed GetRegistrations, including a non-OK status thrown by send, reads as not
            // registered.
            return false;
        }
        return false;
    }

    public ASMResponse register(ASMRequest request) {
        return send("Register", request);
    }

    public ASMResponse authenticate(ASMRequest request) {
        return send("Authenticate", request);
    }

    public ASMResponse deregister(String appId, String keyId, List<Extension> exts) {
        ASMRequest request = new ASMRequest();
        // The cast holds because a DeregisterIn serializes to a JSON object.
        request.args = (JsonObject) gson.toJsonTree(new DeregisterIn(appId, keyId));
        request.exts = exts;
        return send("Deregister", request);
    }

    /** Sends one request for this authenticator; a status other than OK throws. */
    public ASMResponse send(String requestType, ASMRequest request) {
        request.requestType = requestType;
        // These fields are set on every call, so values a caller placed in them are overwritten.
        request.asmVersion = new Version((short) 1, (short) 0);
        request.authenticatorIndex = info.authenticatorIndex;
        ASMResponse response = exchange(client, moduleId, requestType, gson.toJson(request));
        if (response.getOutcome() != Outcome.SUCCESS) {
            // The response's extensions ride on the exception so they stay readable after a
            // failure.
            throw new AsmException(response.getOutcome(), requestType + " failed").setExtensions(response.exts);
        }
        return response;
    }

    static ASMResponse exchange(ICommunicationClient client, String moduleId, String requestType, String request) {
        // The one-element array lets the anonymous callback hand its reply back to this method.
        final Object[] answer = new Object[1];
        client.sendRequest(moduleId, requestType, new ASMCommunicationClientRequest(request), new ICommunicationClientResponse() {
            @Override
            public void onRemoveRequest() {
            }

            @Override
            public void onError(String error) {
            }

            @Override
            public void onResponse(String requestId, Object data) {
                answer[0] = data;
            }
        });
        // Only an answer delivered before sendRequest returns is seen. onError or a later reply
        // leaves answer[0] null, which reads as a disconnected authenticator.
        if (!(answer[0] instanceof String)) {
            throw new AsmException(Outcome.AUTHENTICATOR_DISCONNECTED, "No answer from " + moduleId);
        }
        try {
            // An empty answer string parses to null and is reported as FAILURE rather than
            // returned.
            ASMResponse response = new Gson().fromJson((String) answer[0], ASMResponse.class);
            if (response == null) {
                throw new AsmException(Outcome.FAILURE, "Empty answer from " + moduleId);
            }
            return response;
        } catch (JsonParseException e) {
            throw new AsmException(Outcome.FAILURE, "Malformed answer from " + moduleId, e);
        }
    }
}
