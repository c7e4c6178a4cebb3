/*
 * Turns UAF request JSON into typed messages, picks which authenticators may serve a request, runs
 * register or authenticate calls on them through their ASM and builds the response JSON;
 * deregistration goes to the authenticator manager. startExtensionProcessing must run before
 * getAuthenticators, because it sets the task's filter chain and show-when-locked flag that the
 * filtering reads. process then builds the response, and finishExtensionProcessing lets the
 * extension manager work on the response header. The engine's PlayIntegrityProcessor is shared:
 * process stores each response it builds there, and startExtensionProcessing hands the same object
 * to the PlayIntegrity extension processor as its nonce source.
 */
package com.garletra.uaf.ver0100.engine;

import android.util.Base64;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.message.AuthenticationRequest;
import com.garletra.uaf.ver0100.message.AuthenticationResponse;
import com.garletra.uaf.ver0100.message.DeregistrationRequest;
import com.garletra.uaf.ver0100.message.RegistrationRequest;
import com.garletra.uaf.ver0100.message.RegistrationResponse;
import com.garletra.uaf.ver0100.message.UafMessage;
import com.garletra.uaf.ver0100.message.UafRequest;
import com.garletra.uaf.ver0100.message.UafResponse;
import com.garletra.uaf.ver0100.types.AuthenticatorRegistrationAssertion;
import com.garletra.uaf.ver0100.types.AuthenticatorSignAssertion;
import com.garletra.uaf.ver0100.types.ChannelBinding;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.garletra.uaf.ver0100.types.FinalChallengeParams;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.garletra.uaf.ver0100.types.Policy;
import com.garletra.uaf.ver0100.types.UafException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.ASMRequest;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateOut;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterOut;
import com.dorrotro.android.client.extension.ExtensionLoader;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.extension.PlayIntegrity;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.AuthenticatorFilterChainFactory;
import com.dorrotro.android.client.utils.AuthenticatorFilterInParams;
import com.dorrotro.android.client.utils.AuthenticatorFilterOutParams;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.IAuthenticatorFilter;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.KeyLock;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.StrictTypeAdapter;
import com.dorrotro.android.uaf.extensions.ExtensionList;
import com.dorrotro.android.uaf.framework.service.Authenticator;
import com.dorrotro.android.uaf.framework.service.AuthenticatorManager;
import com.dorrotro.android.uaf.framework.service.DefaultAuthenticatorFilterChainFactory;
import com.dorrotro.android.uaf.framework.service.EligibleAuthenticators;
import com.dorrotro.android.uaf.framework.service.FacetIDsValidator;
import com.dorrotro.android.uaf.framework.service.UafPolicyProcessor;
import com.dorrotro.android.uaf.framework.service.UafProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.ExtensionInfo;

public class UafEngine {

    /**
     * Shared metrics instance; process times each operation under a per-operation key between
     * startTimer and endTimer.
     */
    public final Tabulator tabulator = Tabulator.getInstance();

    /**
     * One per engine, so the nonce always reflects the last response built by this engine
     * instance.
     */
    public final PlayIntegrityProcessor playIntegrityProcessor = new PlayIntegrityProcessor();

    /**
     * Gives the extensions to send to one authenticator's ASM: the request header's list itself,
     * or an empty list. An empty list comes back when the header has no extensions, or when the
     * asmFixes config object has an entry for this aaid whose noExtensions is true. For example,
     * with asmFixes {"X":{"noExtensions":true}}, aaid "X" gets an empty list and aaid "Y" gets the
     * header list. The config lookup happens only when the header has extensions.
     */
    public static List getRequestExtensions(UafRequest request, String aaid) {
        if(request.header.exts == null || request.header.exts.isEmpty()) {
            return new ArrayList();
        } else {
            JsonElement jsonElement = (Mfac.Instance().getConfig().get(AppSDKConfig.Key.asmFixes)).getAsJsonObject().get(aaid);
            return (List)(jsonElement != null && jsonElement.getAsJsonObject().get("noExtensions") != null && jsonElement.getAsJsonObject().get("noExtensions").getAsBoolean()?new ArrayList():request.header.exts);
        }
    }

    /**
     * Nonce source for the PlayIntegrity extension: SHA-256 over the decoded assertions, followed
     * by the SHA-256 of the final challenge params, taken from whichever response process last
     * stored.
     */
    public static class PlayIntegrityProcessor implements PlayIntegrity.INonceGenerator {
        public AuthenticationResponse authenticationResponse;
        public RegistrationResponse registrationResponse;

        @Override
        public String generateNonce() {
            // Collects the nonce input: each assertion's raw bytes in list order, then the 32-byte
            // fcParams digest.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            try {
                String fcParams = null;

                // The authentication response is checked first, so if both fields are set the
                // registration response is ignored.
                if (authenticationResponse != null) {
                    for (AuthenticatorSignAssertion assertion : authenticationResponse.assertions) {
                        // Assertions are base64url without padding, so they are decoded with the
                        // same flags used for the output.
                        byte[] data = Base64.decode(assertion.assertion, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                        stream.write(data);
                    }

                    fcParams = authenticationResponse.fcParams;
                } else if (registrationResponse != null) {
                    for (AuthenticatorRegistrationAssertion assertion : registrationResponse.assertions) {
                        byte[] data = Base64.decode(assertion.assertion, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                        stream.write(data);
                    }

                    fcParams = registrationResponse.fcParams;
                }

                // With neither response set, the stream stays empty and the nonce is the SHA-256
                // of zero bytes.
                if (null != fcParams) {
                    byte fcParamsDigest[] = CryptoProviderHelper.getMessageDigestInstance("SHA-256")
                            .digest(fcParams.getBytes(StandardCharsets.UTF_8));
                    stream.write(fcParamsDigest);
                }

                // The stream now contains all assertions as well as the digest
                // of the final challenge params. The nonce is the digest of this stream.
                byte streamInHand[] = stream.toByteArray();
                byte nonce[] = CryptoProviderHelper.getMessageDigestInstance("SHA-256").digest(streamInHand);

                // Encoded as base64url without padding or line breaks.
                return Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (IOException | NoSuchAlgorithmException | NoSuchProviderException e) {
                // Checked digest and stream failures are rethrown unchecked, keeping the original
                // exception as the cause.
                throw new IllegalStateException("nonce calculation failed with exception", e);
            }
        }
    }

    /**
     * Gathers the aaid of every authenticator and locks them all in a single KeyLock call. process
     * calls this before any ASM request. Being interrupted while waiting for the lock becomes
     * SYSTEM_CANCELED.
     */
    public static void lockAuthenticators(List authenticators) {
        try {
            ArrayList<String> aaids = new ArrayList<>();
            Iterator iterator = authenticators.iterator();

            while (iterator.hasNext()) {
                Authenticator authenticator = (Authenticator) iterator.next();
                aaids.add(authenticator.getAuthnrInfo().aaid);
            }

            KeyLock.getInstance().lock(aaids);
        } catch (InterruptedException e) {
            throw new UafException(Outcome.SYSTEM_CANCELED, "Failed to acquire the keyLock");
        }
    }

    /**
     * Checks the calling process (pid, uid, activity proxy, origin, local flag) against the
     * message's appID and protocol version through FacetIDsValidator, and returns the facet id
     * that the validator yields.
     */
    public static String getFacetId(UafProcessor.UafRequestTask task, UafMessage message) {
        FacetIDsValidator validator = new FacetIDsValidator(message.header.appID, Mfac.Instance().getContext());
        return validator.validateCaller(task.mCallingPid, task.mCallingUid, task.mActivityProxy, task.mOrigin,
                task.mIsLocal, message.header.upv);
    }

    /**
     * Uses the header appID when present. When it is null or empty, the app id is derived from the
     * calling package.
     */
    public static String getAppId(UafProcessor.UafRequestTask task, UafMessage message) {
        String appId = message.header.appID;
        if (appId == null || appId.isEmpty()) {
            appId = AppUtils.getAppID(task.mContext, task.mCallerPkgName);
        }

        return appId;
    }

    /**
     * Re-reads the response JSON as its concrete type, lets the extension manager finish on the
     * header's extension list, and returns the updated JSON tree.
     */
    public JsonElement finishExtensionProcessing(JsonElement element, ExtensionManager manager) {
        Gson gson = new Gson();

        UafMessage message;
        try {
            // This first pass only reads the operation type. It gives null when the element is a
            // JSON null.
            UafResponse baseResponse = gson.fromJson(element, UafResponse.class);
            if (baseResponse == null) {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }

            switch (baseResponse.getOperationType()) {
                case Reg:
                    message = gson.fromJson(element, RegistrationResponse.class);
                    break;
                case Auth:
                    message = gson.fromJson(element, AuthenticationResponse.class);
                    break;
                default:
                    // Only registration and authentication responses carry extensions here;
                    // anything else is a protocol error.
                    throw new UafException(Outcome.PROTOCOL_ERROR);
            }
        } catch (JsonParseException e) {
            Logger.e("UafEngine", "Failed to parse response.", e);
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        // Gives the manager a real list that it can add to.
        if (message.header.exts == null) {
            message.header.exts = new ArrayList<Extension>();
        }

        manager.finish(new ExtensionList(message.header.exts), null);
        // An empty list is set back to null so that Gson leaves exts out of the output.
        if (message.header.exts.isEmpty()) {
            message.header.exts = null;
        }

        return gson.toJsonTree(message);
    }

    /**
     * Picks the authenticators for a request. Registration starts from every known authenticator,
     * authentication only from those registered for the app id, and deregistration returns the
     * full list at once. The rest goes through the policy, then the task's filter chain. In
     * policy-check mode the outcome is written to the task's additional data and an empty list is
     * returned. Otherwise the first set that survives the filters is mapped back to its policy
     * match, and those authenticators are returned with their key IDs set.
     */
    public List<Authenticator> getAuthenticators(UafProcessor.UafRequestTask task, Object request) {

        UafMessage message;
        try {
            // A request that is not a UafMessage becomes PROTOCOL_ERROR instead of a raw
            // ClassCastException.
            message = (UafMessage) request;
        } catch (ClassCastException e) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        if (message == null) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        List authenticators = AuthenticatorManager.instance(task.mActivityProxy).getAuthenticators();
        // With no authenticators at all, every operation, deregistration included, fails with
        // NO_MATCH.
        if (authenticators == null || authenticators.isEmpty()) {
            Logger.e("UafEngine", "Failed to get authenticator list.");
            throw new UafException(Outcome.NO_MATCH);
        }

        ArrayList<Authenticator> result = new ArrayList<>();
        Policy policy;
        switch (message.getOperationType()) {
            case Reg:
                policy = ((RegistrationRequest) message).policy;
                // The EULA dialog appears only for a real registration, not for a policy check.
                // Declining it, which surfaces as AsmException, becomes CANCELED.
                if (!task.mCheckPolicy) {
                    try {
                        Mfac.Instance().showEulaDialog();
                    } catch (AsmException e) {
                        throw new UafException(Outcome.CANCELED);
                    }
                }
                break;
            case Auth: {
                policy = ((AuthenticationRequest) message).policy;
                String appId = getAppId(task, message);
                ArrayList<Authenticator> registered = new ArrayList<>();
                // Keeps only the authenticators registered for this app id. An empty result still
                // goes on and ends as NO_MATCH further down.
                for (Authenticator authenticator : (List<Authenticator>) authenticators) {
                    if (authenticator.isRegistered(appId)) {
                        registered.add(authenticator);
                    }
                }
                authenticators = registered;
                break;
            }
            case Dereg:
                // Deregistration skips the enabled check, the policy and the filters.
                return authenticators;
            default:
                throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        // This check runs after the operation switch, so it applies only to registration and
        // authentication.
        if (!Mfac.Instance().isEnabled()) {
            Logger.e("UafEngine", "MFAC is not enabled.");
            throw new UafException(Outcome.NO_MATCH);
        }

        UafPolicyProcessor policyProcessor = new UafPolicyProcessor(policy.accepted, policy.disallowed, authenticators);
        EligibleAuthenticators eligibleAuthnrs = policyProcessor.getEligibleAuthnrs();
        List acceptedAuthnrs;
        // An authentication policy with an empty accepted list allows every authenticator the
        // policy processor holds, instead of only the accepted ones.
        if (message.getOperationType() == OperationHeader.OperationType.Auth && policy.accepted.isEmpty()) {
            acceptedAuthnrs = policyProcessor.getAllAuthnrs();
        } else {
            acceptedAuthnrs = policyProcessor.getAcceptedAuthnrs();
        }

        // An empty result here throws without any accepted-authenticator data attached.
        if (acceptedAuthnrs == null || acceptedAuthnrs.isEmpty()) {
            throw new UafException(Outcome.NO_MATCH, "No accepted authenticators");
        }

        Logger.i("UafEngine", acceptedAuthnrs.size() + " authenticators accepted");

        // Deregistration has already returned by this point, so every other operation maps to the
        // Auth filter type.
        IAuthenticatorFilter.OperationType operationType = message.getOperationType() == OperationHeader.OperationType.Reg ? IAuthenticatorFilter.OperationType.Reg : IAuthenticatorFilter.OperationType.Auth;

        // Each accepted set of AcceptedAuthnr becomes a list of AuthenticatorInfo in the same
        // order. The index points into the eligible authenticators, not into the original list.
        ArrayList<List<AuthenticatorInfo>> infoLists = new ArrayList<>();
        for (List authnrSet : (List<List>) acceptedAuthnrs) {
            ArrayList<AuthenticatorInfo> infos = new ArrayList<>();
            for (UafPolicyProcessor.AcceptedAuthnr authnr : (List<UafPolicyProcessor.AcceptedAuthnr>) authnrSet) {
                infos.add(((Authenticator) eligibleAuthnrs.getAuthenticators().get(authnr.index)).getAuthnrInfo());
            }
            infoLists.add(infos);
        }

        AuthenticatorFilterInParams inParams = new AuthenticatorFilterInParams();
        inParams.disallowedAAIDs = eligibleAuthnrs.getDisallowedAAIDs();
        inParams.context = task.mContext;
        inParams.activityProxy = task.mActivityProxy;
        inParams.operationType = operationType;
        inParams.showWhenLocked = task.mShowWhenLocked;
        inParams.checkPolicy = task.mCheckPolicy;
        inParams.authenticators = new ArrayList<List<AuthenticatorInfo>>();

        for (List<AuthenticatorInfo> infos : infoLists) {
            // Each set is copied, so filters that change their input lists leave infoLists
            // unchanged for the later comparison.
            inParams.authenticators.add(new ArrayList<>(infos));
        }

        boolean retryOnCancel = false;
        AuthenticatorFilterOutParams outParams = null;
        // Filters run in chain order, and each one's output lists become the next one's input.
        // Cancel, system cancel and timeout throw at once. The retry flag stays set once any
        // filter asks for it. Outside policy-check mode, an empty chain leaves outParams null and
        // the method ends in NO_MATCH.
        for (IAuthenticatorFilter filter : task.mAuthenticatorFilters) {
            outParams = filter.process(inParams);
            if (outParams.mOperationCanceled) {
                throw new UafException(Outcome.CANCELED);
            }

            if (outParams.mOperationSystemCanceled) {
                throw new UafException(Outcome.SYSTEM_CANCELED);
            }

            if (outParams.mOperationTimeout) {
                throw new UafException(Outcome.USER_NOT_RESPONSIVE);
            }

            if (outParams.mRetryOnCancel) {
                retryOnCancel = true;
            }

            // Logs only filters that changed the number of sets, e.g. "3 -> 1: SomeFilter".
            if(inParams.authenticators.size() != outParams.mAuthenticators.size()) {
                Logger.i("UafEngine", String.format(Locale.getDefault(), "%d -> %d: %s",
                        inParams.authenticators.size(), outParams.mAuthenticators.size(), filter.getClass().getSimpleName()));
            }

            inParams.authenticators = outParams.mAuthenticators;
        }

        task.mRetryOnCancel = retryOnCancel;

        JsonArray array;
        // Policy-check mode reports each candidate by the first AuthenticatorInfo of its set,
        // tagged with isAllowed.
        if (task.mCheckPolicy) {
            array = new JsonArray();
            List<String> disallowedAAIDs = inParams.disallowedAAIDs;
            // With disallowed AAIDs, every accepted set is reported in policy order. Sets that
            // survived the filters are marked true. Dropped sets are marked false only if their
            // first aaid is disallowed, and other dropped sets are left out. contains compares
            // lists with List.equals.
            if (disallowedAAIDs != null && !disallowedAAIDs.isEmpty()) {
                for (List<AuthenticatorInfo> infos : infoLists) {
                    JsonObject infoJson;
                    Boolean isAllowed;
                    if (outParams.mAuthenticators.contains(infos)) {
                        infoJson = new GsonBuilder().create().toJsonTree(infos.get(0)).getAsJsonObject();
                        isAllowed = Boolean.TRUE;
                    } else {
                        if (!inParams.disallowedAAIDs.contains(infos.get(0).aaid)) {
                            continue;
                        }
                        infoJson = new GsonBuilder().create().toJsonTree(infos.get(0)).getAsJsonObject();
                        isAllowed = Boolean.FALSE;
                    }
                    infoJson.addProperty("isAllowed", isAllowed);
                    array.add(infoJson);
                }
            } else {
                // Without disallowed AAIDs, only the surviving sets are reported, all marked true.
                for (List<AuthenticatorInfo> infos : outParams.mAuthenticators) {
                    AuthenticatorInfo info = infos.get(0);
                    JsonObject infoJson = new GsonBuilder().create().toJsonTree(info).getAsJsonObject();
                    infoJson.addProperty("isAllowed", Boolean.TRUE);
                    array.add(infoJson);
                }
            }

            task.addAdditionalData("authenticators", array);
        } else {
            // Outside policy-check mode there is no report. The null array is still attached to
            // the final NO_MATCH exception.
            array = null;
        }

        if (outParams != null && outParams.mAuthenticators != null && !outParams.mAuthenticators.isEmpty()) {
            // Only the first surviving set is used.
            List<AuthenticatorInfo> chosen = outParams.mAuthenticators.get(0);

            // Find the accepted authenticator set that corresponds to the first filtered choice
            Iterator iterator = acceptedAuthnrs.iterator();
            List matched;
            outer:
            while (true) {
                if (!iterator.hasNext()) {
                    matched = new ArrayList<>();
                    break;
                }

                matched = (List) iterator.next();
                // Registration: a set matches when every chosen aaid appears in it, and found
                // collects the matching entries in the chosen order. For example, chosen [A,B]
                // against sets [[A],[B,A]] fails on the first set, because B is missing, and
                // matches the second as entries [A,B].
                if (operationType != IAuthenticatorFilter.OperationType.Auth) {
                    ArrayList<UafPolicyProcessor.AcceptedAuthnr> found = new ArrayList<>();
                    Iterator<AuthenticatorInfo> infoIterator = chosen.iterator();
                    inner:
                    while (true) {
                        if (!infoIterator.hasNext()) {
                            matched = found;
                            break;
                        }

                        AuthenticatorInfo info = infoIterator.next();
                        for (UafPolicyProcessor.AcceptedAuthnr authnr : (List<UafPolicyProcessor.AcceptedAuthnr>) matched) {
                            if (authnr.aaid.equals(info.aaid)) {
                                found.add(authnr);
                                continue inner;
                            }
                        }

                        matched = new ArrayList<>();
                        break;
                    }

                    if (!matched.isEmpty()) {
                        break;
                    }
                    continue;
                }

                // Authentication needs the same size and the same aaid at every position. So
                // chosen [A,B] does not match set [B,A].
                if (matched.size() != chosen.size()) {
                    continue;
                }

                for (int i = 0; i < matched.size(); i++) {
                    if (!((UafPolicyProcessor.AcceptedAuthnr) matched.get(i)).aaid.equals(chosen.get(i).aaid)) {
                        continue outer;
                    }
                }
                break;
            }

            // Policy checks return an empty list even when a set matched. The answer has already
            // been stored in the task's additional data.
            if (task.mCheckPolicy) {
                return result;
            }

            // Each matched entry maps back to its eligible authenticator, with the key IDs from
            // the policy match; process sends these in authentication. If no set matched, the
            // returned list is empty.
            for (UafPolicyProcessor.AcceptedAuthnr authnr : (List<UafPolicyProcessor.AcceptedAuthnr>) matched) {
                Authenticator authenticator = (Authenticator) eligibleAuthnrs.getAuthenticators().get(authnr.index);
                authenticator.setKeyIDs(authnr.keyIDList);
                result.add(authenticator);
            }

            return result;
        }

        // Reached when no set survived the filters.
        UafException exception = new UafException(Outcome.NO_MATCH, "No accepted authenticators");
        exception.setAcceptedAuthenticators(array);
        throw exception;
    }

    /**
     * Casts without a check, so a non-UafMessage throws ClassCastException.
     */
    public OperationHeader.OperationType getOperationType(Object request) {
        return ((UafMessage) request).getOperationType();
    }

    /**
     * Parses in two passes with the strict adapter. The first pass reads the message as a plain
     * UafMessage to check that it is valid and to get its operation. The second parses the
     * concrete request type and checks validity again. A null, invalid or unparseable message, or
     * an unknown operation, becomes PROTOCOL_ERROR.
     */
    public Object parseRequest(JsonElement request) {
        Gson gson = StrictTypeAdapter.GsonBuilder().create();

        try {
            UafMessage message = gson.fromJson(request, UafMessage.class);
            if (message != null && message.isValid()) {
                switch (message.getOperationType()) {
                    case Reg:
                        message = gson.fromJson(request, RegistrationRequest.class);
                        break;
                    case Auth:
                        message = gson.fromJson(request, AuthenticationRequest.class);
                        break;
                    case Dereg:
                        message = gson.fromJson(request, DeregistrationRequest.class);
                        break;
                    default:
                        throw new UafException(Outcome.PROTOCOL_ERROR);
                }

                if (!message.isValid()) {
                    throw new UafException(Outcome.PROTOCOL_ERROR);
                } else {
                    return message;
                }
            } else {
                throw new UafException(Outcome.PROTOCOL_ERROR);
            }
        } catch (JsonParseException e) {
            Logger.e("UafEngine", "Failed to parse message.", e);

            throw new UafException(Outcome.PROTOCOL_ERROR);
        }
    }

    /**
     * Runs the operation on the given authenticators, usually those returned by getAuthenticators.
     * Registration and authentication send one ASM request per authenticator, collect one
     * assertion each in list order, and return the response JSON. Deregistration returns null.
     */
    public JsonElement process(UafProcessor.UafRequestTask task, Object request, List<Authenticator> authenticators) {
        UafResponse response;

        switch (((UafMessage) request).getOperationType()) {
            case Reg: {
                RegistrationRequest registrationRequest = (RegistrationRequest) request;
                // The matching endTimer sits in the finally block, so the timer stops even when an
                // exception is thrown.
                tabulator.startTimer("UafEngine:processRegister");
                RegistrationResponse registrationResponse;
                try {
                    String facetId = getFacetId(task, registrationRequest);
                    String appId = getAppId(task, registrationRequest);
                    ArrayList<AuthenticatorRegistrationAssertion> assertions = new ArrayList<>();
                    String challenge = registrationRequest.challenge;
                    ChannelBinding channelBinding = null;
                    // Channel bindings come from the task's JSON when present. Otherwise the final
                    // challenge is built without them.
                    if(task.mChannelBindings != null) {
                        Gson gson = new Gson();
                        channelBinding = gson.fromJson(task.mChannelBindings, ChannelBinding.class);
                    }

                    // Built from the app id, the server challenge, the facet id and the channel
                    // binding. The same string is sent to each ASM and returned as fcParams, and
                    // PlayIntegrityProcessor hashes it into the nonce.
                    String finalChallenge = new FinalChallengeParams(appId, challenge, facetId, channelBinding).getFinalChallenge();

                    // One RegisterIn is shared by all authenticators. Only attestationType is
                    // reset on each pass.
                    RegisterIn registerIn = new RegisterIn();
                    registerIn.appID = appId;
                    registerIn.username = registrationRequest.username;
                    registerIn.finalChallenge = finalChallenge;
                    // Locking comes before the loop, so no ASM call starts until every
                    // authenticator in the list is locked.
                    lockAuthenticators(authenticators);

                    for (Authenticator authenticator : authenticators) {
                        AuthenticatorInfo authnrInfo = authenticator.getAuthnrInfo();
                        registerIn.attestationType = authenticator.getAttestationType();

                        try {
                            Gson gson = JsonObjectAdapter.GsonBuilder().create();
                            ASMRequest asmRequest = new ASMRequest();
                            asmRequest.args = (JsonObject) gson.toJsonTree(registerIn);
                            asmRequest.exts = getRequestExtensions(registrationRequest, authnrInfo.aaid);

                            ASMResponse asmResponse = authenticator.register(asmRequest);
                            // The ASM's responseData holds the RegisterOut fields.
                            RegisterOut registerOut = gson.fromJson(asmResponse.responseData, RegisterOut.class);

                            // A copy of the authenticator info without its icon is wrapped as an
                            // extension and stored in the task's additional data under "exts".
                            JsonObject jsonObjAuthnrInfo = gson.fromJson(gson.toJson(authenticator.getAuthnrInfo()), JsonObject.class);
                            jsonObjAuthnrInfo.remove("icon");

                            JsonArray jsonAuthnrInfoArray = new JsonArray();
                            jsonAuthnrInfoArray.add(gson.toJsonTree(new Extension("dorrotro.AuthenticatorInfo", gson.toJson(jsonObjAuthnrInfo), false)));

                            task.addAdditionalData("exts", jsonAuthnrInfoArray);

                            List<Extension> exts = asmResponse.exts;
                            // An empty extension list becomes null so that it is left out of the
                            // assertion JSON.
                            if (exts != null && exts.isEmpty()) {
                                asmResponse.exts = null;
                            }

                            // Registration takes the assertion scheme from the ASM's RegisterOut.
                            assertions.add(new AuthenticatorRegistrationAssertion(registerOut.assertionScheme, registerOut.assertion, asmResponse.exts));
                        } catch (AsmException e) {
                            // An ASM failure stops the loop and keeps the ASM's error code and
                            // extensions. Assertions already collected are discarded.
                            throw new UafException(e.error(), e.getExtensions());
                        }
                    }

                    registrationResponse = new RegistrationResponse(appId);
                    // The response reuses the request's header object.
                    registrationResponse.header = registrationRequest.header;
                    registrationResponse.fcParams = finalChallenge;
                    registrationResponse.assertions = assertions;
                    // Stored for the PlayIntegrity nonce.
                    this.playIntegrityProcessor.registrationResponse = registrationResponse;
                } finally {
                    tabulator.endTimer("UafEngine:processRegister");
                }
                response = registrationResponse;
                break;
            }
            case Auth: {
                AuthenticationRequest authenticationRequest = (AuthenticationRequest) request;
                tabulator.startTimer("UafEngine:processAuthenticate");
                try {
                    String facetId = getFacetId(task, authenticationRequest);
                    String appId = getAppId(task, authenticationRequest);
                    ArrayList<AuthenticatorSignAssertion> assertions = new ArrayList<>();
                    String challenge = authenticationRequest.challenge;
                    ChannelBinding channelBinding = null;
                    if(task.mChannelBindings != null) {
                        Gson gson = new Gson();
                        channelBinding = gson.fromJson(task.mChannelBindings, ChannelBinding.class);
                    }

                    String finalChallenge = new FinalChallengeParams(appId, challenge, facetId, channelBinding).getFinalChallenge();

                    // One AuthenticateIn is shared by all authenticators. keyIDs is reset on each
                    // pass, so one authenticator's IDs never carry over to the next.
                    AuthenticateIn authenticateIn = new AuthenticateIn();
                    authenticateIn.appID = appId;
                    authenticateIn.finalChallenge = finalChallenge;
                    authenticateIn.transaction = authenticationRequest.transaction;
                    lockAuthenticators(authenticators);

                    for (Authenticator authenticator : authenticators) {
                        AuthenticatorInfo authnrInfo = authenticator.getAuthnrInfo();
                        // keyIDs are set only when this authenticator has some. An empty list
                        // clears the field.
                        authenticateIn.keyIDs = authenticator.getKeyIDs().isEmpty() ? null : authenticator.getKeyIDs();
                        try {
                            Gson gson = JsonObjectAdapter.GsonBuilder().create();
                            ASMRequest asmRequest = new ASMRequest();
                            asmRequest.args = (JsonObject) gson.toJsonTree(authenticateIn);
                            asmRequest.exts = getRequestExtensions(authenticationRequest, authnrInfo.aaid);

                            ASMResponse asmResponse = authenticator.authenticate(asmRequest);
                            AuthenticateOut authenticateOut = gson.fromJson(asmResponse.responseData, AuthenticateOut.class);
                            List<Extension> exts = asmResponse.exts;
                            if (exts != null && exts.isEmpty()) {
                                asmResponse.exts = null;
                            }

                            // Authentication takes the assertion scheme from the authenticator's
                            // info, not from the ASM output.
                            assertions.add(new AuthenticatorSignAssertion(authnrInfo.assertionScheme, authenticateOut.assertion, asmResponse.exts));
                        } catch (AsmException e) {
                            throw new UafException(e.error(), e.getExtensions());
                        }
                    }

                    AuthenticationResponse authenticationResponse = new AuthenticationResponse(appId);
                    response = authenticationResponse;
                    response.header = authenticationRequest.header;
                    authenticationResponse.fcParams = finalChallenge;
                    authenticationResponse.assertions = assertions;
                    // Stored for the PlayIntegrity nonce.
                    this.playIntegrityProcessor.authenticationResponse = authenticationResponse;
                } finally {
                    tabulator.endTimer("UafEngine:processAuthenticate");
                }
                break;
            }
            case Dereg: {
                DeregistrationRequest deregistrationRequest = (DeregistrationRequest) request;
                tabulator.startTimer("UafEngine:processDeregister");

                List<DeregisterAuthenticator> deregAuthenticators = deregistrationRequest.authenticators;
                // The facet id is not used, but the call still runs the caller validation.
                getFacetId(task, deregistrationRequest);
                String appId = getAppId(task, deregistrationRequest);

                // Each entry in the request is passed to the manager with the full authenticator
                // list that getAuthenticators returned.
                for (DeregisterAuthenticator deregAuthenticator : deregAuthenticators) {
                    List exts = getRequestExtensions(deregistrationRequest, deregAuthenticator.aaid);
                    AuthenticatorManager.instance(task.mActivityProxy)
                            .deregisterAuthenticator(deregAuthenticator, authenticators, appId, exts);
                }
                tabulator.endTimer("UafEngine:processDeregister");
                // Deregistration has no response body, so process returns null.
                response = null;
                break;
            }
            default:
                throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        if (response != null) {
            // Serialized with a plain Gson, which leaves null fields out.
            return (new Gson()).toJsonTree(response);
        }

        return null;
    }

    /**
     * Outside policy-check mode, and for registration and authentication only, loads the extension
     * processors and starts them on the request's extensions, then returns their manager. In every
     * other case the manager is null. In all cases it then resolves the filter chain for
     * getAuthenticators from the request's filter-chain extension.
     */
    public ExtensionManager startExtensionProcessing(UafProcessor.UafRequestTask task, Object request) {

        UafMessage message;
        try {
            message = (UafMessage) request;
        } catch (ClassCastException e) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        if (message == null) {
            throw new UafException(Outcome.PROTOCOL_ERROR);
        }

        ExtensionManager manager = null;
        if (!task.mCheckPolicy && message.getOperationType() != OperationHeader.OperationType.Dereg) {
            List<IExtensionProcessor> processors = ExtensionLoader.getInstance(task.mContext).loadExtensions();
            // Puts PlayIntegrity, tied to this engine's nonce source, in place of the first loaded
            // processor. This needs at least one processor to have been loaded.
            processors.set(0, new PlayIntegrity(task.mContext, playIntegrityProcessor));

            manager = new ExtensionManager(processors);
            String facetId = getFacetId(task, message);
            String appId = getAppId(task, message);
            String challenge;
            if (message.getOperationType() == OperationHeader.OperationType.Reg) {
                RegistrationRequest registrationRequest = (RegistrationRequest)message;
                challenge = registrationRequest.challenge;
            } else {
                AuthenticationRequest authenticationRequest = (AuthenticationRequest)message;
                challenge = authenticationRequest.challenge;
            }

            ChannelBinding channelBinding = null;
            if(task.mChannelBindings != null) {
                Gson gson = new Gson();
                channelBinding = gson.fromJson(task.mChannelBindings, ChannelBinding.class);
            }

            // Computed from the same inputs as in process, so the processors see the same fcParams
            // that the response will carry.
            String finalChallenge = new FinalChallengeParams(appId, challenge, facetId, channelBinding).getFinalChallenge();

            HashMap<IExtensionProcessor.ExtProcParamKey, String> params = new HashMap<>();
            params.put(IExtensionProcessor.ExtProcParamKey.FACET_ID_KEY, facetId);
            params.put(IExtensionProcessor.ExtProcParamKey.FC_PARAMS_KEY, finalChallenge);
            params.put(IExtensionProcessor.ExtProcParamKey.PACKAGE_NAME_KEY, task.mCallerPkgName);
            params.put(IExtensionProcessor.ExtProcParamKey.EXT_OP_TYPE, IExtensionProcessor.ExtensionOpType.protocol.name());
            // Processors get the header's extension list, which may be null, along with the facet
            // id, fcParams, caller package and protocol operation type.
            manager.start(new ExtensionList(message.header.exts), params, task.mActivityProxy);
            List<Extension> exts = message.header.exts;
            if (exts != null) {
                for (Extension extension : exts) {
                    // Any dorrotro.showWhenLocked extension in the request makes the filters show
                    // over the lock screen, whatever its data.
                    if ("dorrotro.showWhenLocked".equals(extension.getId())) {
                        task.mShowWhenLocked = true;
                    }

                    Logger.d("UafEngine", "Extension: " + extension.getId() + ", \"" + extension.getData() + "\", " + extension.isFailIfUnknown());
                }
            }
            exts = message.header.exts;
            // An empty list is set back to null, as in the response paths.
            if (exts != null && exts.isEmpty()) {
                message.header.exts = null;
            }
        }

        ExtensionList extensionList = new ExtensionList(message.header.exts);
        // The data of the filter-chain extension, if any, selects the chain. When the extension is
        // absent or has no data, null goes to the factory.
        ExtensionInfo filterChainExtension = extensionList.getExtension("dorrotro.AuthenticatorFilterChain");
        String filterChainData = null;
        if (filterChainExtension != null) {
            if (filterChainExtension.getData() != null) {
                filterChainData = filterChainExtension.getData();
            }

            extensionList.removeExtension(filterChainExtension.getId());
        }

        // Installs the default factory once, under the class lock, when no factory has been set.
        synchronized(AuthenticatorFilterChainFactory.class) {
            if (AuthenticatorFilterChainFactory.getInstance() == null) {
                AuthenticatorFilterChainFactory.setInstance(new DefaultAuthenticatorFilterChainFactory());
            }
        }

        // getAuthenticators runs these filters, so this method must be called before it for the
        // same task.
        task.mAuthenticatorFilters = AuthenticatorFilterChainFactory.getInstance().createFilterChain(filterChainData);
        return manager;
    }
}
