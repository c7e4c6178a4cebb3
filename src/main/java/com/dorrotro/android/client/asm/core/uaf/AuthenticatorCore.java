package com.dorrotro.android.client.asm.core.uaf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.garletra.android.framework.tm.core.prov.CryptoModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateOut;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DeregisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterIn;
import com.dorrotro.android.client.asm.api.uaf.json.RegisterOut;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.core.GetInfoParams;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper.AuthenticatorMatcherType;
import com.dorrotro.android.client.asm.core.shared.DescriptorLoader;
import com.dorrotro.android.client.asm.extensions.KeyAttestation;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.asm.sdk.UVTMatcherOutParams;
import com.dorrotro.android.client.extension.ExtensionManager;
import com.dorrotro.android.client.extension.IExtensionProcessor;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppUtils;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.JsonObjectAdapter;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.TransactionUIFactory;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;
import com.dorrotro.android.client.utils.UserSelectionUIFactory;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.AKProcessor.UafAKRequestParams;
import com.dorrotro.android.uaf.asmcore.AKProcessor.UafAKResponseParams;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabase;
import com.dorrotro.android.uaf.asmcore.AuthenticatorDatabaseFactory;
import com.dorrotro.android.uaf.extensions.ExtensionList;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ResourceIds;

/**
 * The main class of the core implementation of the Authenticator. It implements the UAF ASM APIs
 * while utilizing the authenticator kernel to handle the lower level operations.
 */
public class AuthenticatorCore implements AntiHammering.IEraseCallback
{
    /**
     * Tabulator metric
     */
    public static final String UI_PROCESSING_TIME = "uiProcessingTime";

    /**
     * Instance of the authenticator descriptor
     */
    public final IAuthenticatorDescriptor descriptor;
    /**
     * TabulatorMetrics
     */
    public final Tabulator tabulator = Tabulator.getInstance();
    /**
     * Application context.
     */
    protected Context mContext = null;

    /** Authenticator local storage*/
    public AuthenticatorDatabase database = null;

    /** Instance of AK*/
    public AKProcessor akProcessor = null;

    /**Authenticator info*/
    public AKProcessor.AkAuthnrInfo akInfo = null;

    /**
     * Caller ID of the request running on the current thread; each request keeps its own, so a
     * request from another app while a prompt is open does not change it.
     */
    public final ThreadLocal<byte[]> callerId = new ThreadLocal<>();

    public TCDisplayResponse tcDisplayResponse = null;

    public AntiHammering antiHammering = null;

    /** Instance of Matcher*/
    public IMatcher matcher = null;

    public ExtensionManager extensionManager = null;

    /** Gson instance. */
    public final Gson gson = JsonObjectAdapter.GsonBuilder().create();
    /** AuthenticatorKernel instance.*/
    public IAuthenticatorKernel authenticatorKernel = null;
    /**UI attributes*/
    public boolean showWhenLocked = false;

    /**
     * A semaphore required for basic synchronization to avoid issues associated with processing
     * multiple requests in parallel.
     */
    public final Semaphore semaphore = new Semaphore(1);

    public static final SecureRandom secureRandom = new SecureRandom();

    public static final AtomicInteger keyIdCounter = new AtomicInteger(0);


    /**
     * Default constructor.
     * It instantiates the AuthenticatorCore using the supplied instance of
     * IAuthenticatorDescriptor which holds key attributes of the authenticator.
     * @param descriptor An instance of the IAuthenticatorDescriptor
     */
    public AuthenticatorCore(IAuthenticatorDescriptor descriptor){
        this.descriptor= descriptor;


    }

    /**
     * Implementation of the UAF ASM API - Authenticate
     *
     * @param in   refer to {@link AuthenticateIn} for details
     * @param inAsmExtensions ASM extensions of the request
     * @param proxy  the ActivityProxy to get access to Context and Activity
     * @param callerID indicates the Android name (package name) of the app sent the request
     * @return an ASMResponse object which holds the response to the previous request, in case of error, refer to {@link AsmException}
     */
    public ASMResponse authenticate(AuthenticateIn in, List<Extension> inAsmExtensions, ActivityProxy proxy, String callerID) {
        tabulator.startTimer("AuthenticatorCore:authenticate");
        callerId.set(AppUtils.getCallerID(this.mContext, callerID));
        String callerIDString = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        try {
            AuthenticateOut authenticateOut;
            ASMResponse asmResponse;
            asmResponse = new ASMResponse();

            if (!in.isValid(mContext)) {
                Logger.e("AuthenticatorCore", "Invalid AuthenticateIn params");
                throw new AsmException(Outcome.FAILURE, "Invalid AuthenticateIn params");
            }

            final boolean isSecondFactorOnly = akInfo.generalInfo.isSecondFactorOnly;

            if (isSecondFactorOnly && (in.keyIDs == null || in.keyIDs.isEmpty())) {
                Logger.e("AuthenticatorCore",
                        "AuthenticateIn.keyIDs should not be empty for Second Factor authenticator");
                throw new AsmException(Outcome.ACCESS_DENIED, "Invalid AuthenticateIn params");
            }

            for (final Extension ext : inAsmExtensions) {
                if ((ext == null) || !ext.isValid()) {
                    Logger.e("AuthenticatorCore", "Invalid inAsmExtensions");
                    throw new AsmException(Outcome.FAILURE, " Invalid ASM Extensions");
                }
            }

            // The semaphore is held only around the shared-state checks and the AK calls, never
            // across user interaction, so other requests are not blocked while a prompt is open.
            // Every acquireLock() is paired with a release in a finally block.
            acquireLock();

            boolean isUserEnrolled;
            try {
                isUserEnrolled = isUserEnrolled();
            }finally {
                semaphore.release();
            }
            boolean postAKRequired = false;
            // Key handle used to clean up the registration when the AK rejects it
            String selectedKeyHandle = null;

            try {
                if (isUserEnrolled) {
                    final byte[] finalChallenge = akProcessor.prepareFinalChallenge(in.finalChallenge);

                    if (finalChallenge == null) {
                        throw new AsmException(Outcome.FAILURE, "Value \"finalChallenge\" is null");
                    }

                    final ExtensionList extensions = new ExtensionList(inAsmExtensions);
                    final HashMap<IExtensionProcessor.ExtProcParamKey, String> extProcParams = new HashMap<>();

                    // Process ASM input extensions
                    extensionManager.start(extensions, extProcParams, proxy);

                    // Prompt
                    final String defaultExtPrompt;
                    if(in.transaction != null && !in.transaction.isEmpty()) {
                        defaultExtPrompt = UiConfig.getText(mContext, UIConfigTags.LEVELS_METHODS_VIEW,
                                "method_message_transaction_with_username",
                                ResourceIds.nnl_asmsdk_uaf_transact_domain);
                    }
                    else {
                        defaultExtPrompt = UiConfig.getText(mContext, UIConfigTags.LEVELS_METHODS_VIEW,
                                "method_message_sign_in_with_username",
                                ResourceIds.nnl_asmsdk_uaf_sign_in_domain);

                    }
                    addOobPrompt(extensions, defaultExtPrompt);

                    showWhenLocked = false;
                    final ArrayList<IMatcher.Extension> akExtensions = new ArrayList<>();
                    for (final Extension extension : extensions.getExtensions()) {
                        Logger.i("AuthenticatorCore", "Extension " + extension.id + " will be forwarded to AK");
                        final IMatcher.Extension ext = new IMatcher.Extension();
                        ext.fail_if_unknown = extension.fail_if_unknown;
                        ext.id = extension.id;
                        ext.data = extension.data.getBytes(Charsets.utf8Charset);
                        akExtensions.add(ext);

                        if (extension.id.equals("dorrotro.showWhenLocked")) {
                            showWhenLocked = true;
                        }
                    }
                    final byte[] displayContent;
                    final TCDisplayResponse tcDisplay;
                    UserVerifyResponse uvResponse;
                    final List<AuthenticateIn.Transaction> transactions = in.transaction;
                    if (transactions != null && !transactions.isEmpty()) {
                        final AuthenticateIn.Transaction transaction = findTransaction(in);

                        uvResponse = verifyUser(transaction.contentType, transaction.content, finalChallenge, proxy,
                                akExtensions, callerIDString, in);

                        if (uvResponse.getOutcome() == Outcome.CANCELED || uvResponse.getOutcome() == Outcome.SYSTEM_CANCELED) {
                            Logger.w("AuthenticatorCore", "Transaction cancelled by user");
                            throw new AsmException(uvResponse.getOutcome(), "Transaction cancelled by user");
                        }

                        tcDisplay = this.tcDisplayResponse;

                        if (transaction.contentType.equals("image/png")) {
                            displayContent = Base64.decode(transaction.content, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                        } else {
                            displayContent = Base64.decode(transaction.content.getBytes(Charsets.utf8Charset),
                                    Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                        }

                        if (displayContent.length == 0) {
                            Logger.e("AuthenticatorCore", "Nothing to display");
                            throw new AsmException(Outcome.FAILURE, "Nothing to display");
                        }
                    } else {
                        uvResponse = verifyUser(null, null, finalChallenge, proxy, akExtensions, callerIDString, in);
                        displayContent = null;
                        tcDisplay = null;
                    }

                    if (uvResponse.getOutcome() == Outcome.SUCCESS) {

                        if (uvResponse.extensions != null) {
                            akExtensions.addAll(uvResponse.extensions);
                        }

                        acquireLock();
                        UafAKResponseParams akResponse;
                        final List<String> keyHandles;

                        try {
                            keyHandles = getKeyHandles(in);
                            if (keyHandles.size() == 1) {
                                selectedKeyHandle = keyHandles.get(0);
                            }
                            final boolean kSAttestationKeyProvided = extProcParams
                                    .containsKey(IExtensionProcessor.ExtProcParamKey.KS_ATTESTATION_KEY);

                            akResponse = signWithAK(displayContent, tcDisplay, in, uvResponse,
                                    finalChallenge, akExtensions, (ArrayList) keyHandles, kSAttestationKeyProvided);

                        } finally {
                            semaphore.release();
                        }
                        postAKRequired = true;

                        final Username chosenUsername;

                        // A null assertion means the AK found more than one candidate key and
                        // returned usernames instead of signing. The user then picks one, and
                        // signing is repeated with that single key handle.
                        if (akResponse.assertion == null) {
                            if (akResponse.usernames.isEmpty()) {
                                Logger.e("AuthenticatorCore", "No keyhandle returned");
                                throw new AsmException(Outcome.ACCESS_DENIED, "No keyhandle returned");
                            }
                            if (akInfo.generalInfo.isSecondFactorOnly) {
                                Logger.e("AuthenticatorCore",
                                        "No assertion is returned for this second factor authenticator");
                                throw new AsmException(Outcome.ACCESS_DENIED,
                                        "No assertion is returned for this second factor authenticator");
                            }

                            // Let the user select one of the usernames returned by the AK and sign again
                            chosenUsername = selectUsername(akResponse.usernames, in, proxy);
                            // keyHandles is the list getKeyHandles created and signWithAK emptied.
                            // It is reused to hold only the chosen handle for the second AK call.
                            keyHandles.clear();
                            keyHandles.add(chosenUsername.keyHandle);
                            selectedKeyHandle = chosenUsername.keyHandle;
                            acquireLock();
                            try {
                                akResponse = signWithAK(displayContent, tcDisplay, in, uvResponse,
                                        finalChallenge, akExtensions, (ArrayList) keyHandles,
                                        extProcParams.containsKey(IExtensionProcessor.ExtProcParamKey.KS_ATTESTATION_KEY));
                            } finally {
                                semaphore.release();
                            }
                        }

                        authenticateOut = new AuthenticateOut();
                        authenticateOut.assertion = akResponse.assertion;
                        authenticateOut.assertionScheme = akInfo.generalInfo.assertionScheme;

                        final HashMap<IExtensionProcessor.ExtProcParamKey, String> inAsmExtProcParams = new HashMap<>();
                        inAsmExtProcParams.put(IExtensionProcessor.ExtProcParamKey.KS_ATTESTATION_KEY, akResponse.KSAttestationX509);

                        extensionManager.finish(new ExtensionList(asmResponse.exts), inAsmExtProcParams);
                        asmResponse.responseData = (JsonObject) gson.toJsonTree(authenticateOut);

                        asmResponse.setOutcome(Outcome.SUCCESS);

                        return asmResponse;
                    } else {
                        Logger.e("AuthenticatorCore", "User is not verified");
                        throw new AsmException(Outcome.ACCESS_DENIED, "User is not verified");
                    }
                } else {
                    Logger.e("AuthenticatorCore", "User is not enrolled");
                    throw new AsmException(Outcome.USER_NOT_ENROLLED, "User is not enrolled");
                }
            } catch (AsmException e) {
                switch (e.error()) {
                    case CANCELED:
                        Logger.w("AuthenticatorCore", "User cancelled UAF ASM");
                        break;
                    case TOO_MANY_ATTEMPTS:
                        Logger.w("AuthenticatorCore", "User did too many attempts to authenticate");
                        break;
                    case NO_SUITABLE_AUTHENTICATOR:
                    case INVALID_KEY_HANDLE:
                        // When the AK rejects the key handle, the local registration for it is
                        // removed. selectedKeyHandle is set only when exactly one key handle was
                        // sent or the user chose one; otherwise it is still null at this point.
                        final String keyID = database.getKeyId(selectedKeyHandle, in.appID,
                                Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
                        database.removeRegistration(callerIDString, in.appID, keyID);
                        break;
                    case DATABASE_DAMAGED:
                        // A damaged database is wiped entirely before the error is passed on.
                        database.eraseDatabase();
                        break;
                    default:
                        Logger.e("AuthenticatorCore", "Failed to authenticate the user with authenticator", e);
                }

                throw e;
            } finally {
                // The AK is post-processed only after signWithAK has run at least once, so
                // failures before the AK call skip it.
                if (postAKRequired) {
                    akProcessor.postProcessAK();
                }
            }
        } finally {
            tabulator.endTimer("AuthenticatorCore:authenticate");
        }
    }

    /**
     * Implementation of the UAF ASM API - Register
     *
     * @param in   refer to {@link RegisterIn} for details
     * @param inAsmExtensions ASM extensions of the request
     * @param proxy  the ActivityProxy to get access to Context and Activity
     * @param callerID indicates the Android name (package name) of the app sent the request
     * @return an ASMResponse object which holds the response to the previous request, in case of error, refer to {@link AsmException}
     */
    public ASMResponse register(RegisterIn in, List<Extension> inAsmExtensions, ActivityProxy proxy, String callerID) {
        tabulator.startTimer("AuthenticatorCore:register");
        callerId.set(AppUtils.getCallerID(this.mContext, callerID));
        String callerIDString = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        try {
            ASMResponse asmResponse;
            asmResponse = new ASMResponse();

            if ((!in.isValid())) {
                Logger.e("AuthenticatorCore", "Invalid RegisterIn params");
                throw new AsmException(Outcome.FAILURE, "Invalid RegisterIn params");
            }

            for (Extension ext : inAsmExtensions) {
                if ((ext == null) || !ext.isValid()) {
                    Logger.e("AuthenticatorCore", "Invalid inAsmExtensions");
                    throw new AsmException(Outcome.FAILURE, "Invalid inAsmExtensions");
                }
            }

            Logger.d("AuthenticatorCore", "AppID for Register: " + in.appID);

            try {
                final byte[] finalChallenge = akProcessor.prepareFinalChallenge(in.finalChallenge);

                if (finalChallenge == null) {
                    throw new AsmException(Outcome.FAILURE, "Value \"finalChallenge\" is null");
                }

                // Process ASM Extensions and attestation challenge
                final ExtensionList extensions = new ExtensionList((inAsmExtensions));
                final HashMap<IExtensionProcessor.ExtProcParamKey, String> extProcParams = new HashMap<>();
                extensionManager.start(extensions, extProcParams, proxy);

                byte[] kSAttestationChallenge = null;
                if (extProcParams.containsKey(IExtensionProcessor.ExtProcParamKey.KS_ATTESTATION_KEY)) {
                    Logger.i("AuthenticatorCore", "Request attestation certificate chain");
                    try {
                        kSAttestationChallenge = CryptoProviderHelper.getMessageDigestInstance("SHA-256")
                                .digest(in.finalChallenge.getBytes(Charsets.utf8Charset));
                    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                        Logger.e("AuthenticatorCore", "Failed to calculate nonce", e);
                        throw new AsmException(Outcome.FAILURE, "Failed to calculate nonce");
                    }
                }

                //Prompt
                final String defaultExtPrompt = UiConfig.getText(mContext, UIConfigTags.LEVELS_FIDO_VIEW,
                        "method_message_register_with_username",
                        ResourceIds.nnl_asmsdk_uaf_setup_domain);
                addOobPrompt(extensions, defaultExtPrompt);

                final ArrayList<IMatcher.Extension> akExtensions = new ArrayList<>();
                for (final Extension extension : extensions.getExtensions()) {
                    Logger.i("AuthenticatorCore", "Extension " + extension.id + " will be forwarded to AK");
                    final IMatcher.Extension ext = new IMatcher.Extension();
                    ext.fail_if_unknown = extension.fail_if_unknown;
                    ext.id = extension.id;
                    ext.data = extension.data.getBytes(Charsets.utf8Charset);
                    akExtensions.add(ext);
                }

                final UserVerifyResponse uvResponse = enrollUser(finalChallenge, proxy, akExtensions,
                        callerIDString, in);

                if (uvResponse.getOutcome() == Outcome.SUCCESS) {
                    Logger.i("AuthenticatorCore",
                            "Is AppID expected: " + akInfo.additionalInfo.expectAPPID + ", is RoamingAuthenticator: " + akInfo.generalInfo.isRoamingAuthenticator);

                    acquireLock();
                    try {
                        final UafAKResponseParams akResponse = processRegisterAK(in, uvResponse, finalChallenge,
                                kSAttestationChallenge, akExtensions);

                        // AK configuration returned by the AK is persisted even when its outcome
                        // is a failure, because the store happens before the outcome check.
                        if (akResponse.additionalAKInfoToBeStored != null && !akInfo.generalInfo.isRoamingAuthenticator) {
                            // Persisting AK config
                            database.storeAKConfig(Base64.encodeToString(akResponse.additionalAKInfoToBeStored,
                                    Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
                        }

                        // Check if AK returned success
                        if (akResponse.getOutcome() == Outcome.SUCCESS) {
                            akResponse.regToBeStored.callerID = callerIDString;
                            akResponse.regToBeStored.appID = in.appID;
                            akResponse.regToBeStored.timeStamp = System.currentTimeMillis();
                            //update userID if not null

                            if (uvResponse.userId != null && !uvResponse.userId.isEmpty()) {
                                Logger.d("AuthenticatorCore", "UserID is not null");
                                try {
                                    // The user ID from the matcher is only checked for valid
                                    // Base64 here; the decoded bytes are not used, and the encoded
                                    // string is stored as is.
                                    Base64.decode(uvResponse.userId, Base64.DEFAULT);
                                } catch (IllegalArgumentException ex) {
                                    throw new AsmException(Outcome.INVALID_MESSAGE);
                                }
                                akResponse.regToBeStored.userID = uvResponse.userId;
                            }

                            if (!akInfo.generalInfo.isRoamingAuthenticator) {
                                // Stashed data is moved under the newly built record before the
                                // record is added, keyed by the key ID that enrollUser generated
                                // for the matcher.
                                database.transferStashedData(uvResponse.matcherInParams.getKeyId(), akResponse.regToBeStored);
                                database.addRegistration(akResponse.regToBeStored);
                            }

                            // RegisterOut sent back to the caller
                            final RegisterOut registrationOut = new RegisterOut();
                            registrationOut.assertion = akResponse.assertion;
                            registrationOut.assertionScheme = akInfo.generalInfo.assertionScheme;

                            final HashMap<IExtensionProcessor.ExtProcParamKey, String> inAsmExtProcParams = new HashMap<>();
                            inAsmExtProcParams.put(IExtensionProcessor.ExtProcParamKey.KS_ATTESTATION_KEY,
                                    akResponse.KSAttestationX509);

                            extensionManager.finish(new ExtensionList(asmResponse.exts), inAsmExtProcParams);
                            asmResponse.responseData = (JsonObject) gson.toJsonTree(registrationOut);

                            asmResponse.setOutcome(Outcome.SUCCESS);

                            return asmResponse;
                        } else {
                            Logger.e("AuthenticatorCore", "AK failed to register");
                            // Once the last local registration is gone, the stored AK
                            // configuration is reset to an empty string so later AK calls start
                            // without leftover install data.
                            if(!database.hasRegistrations() && !akInfo.generalInfo.isRoamingAuthenticator)
                                database.storeAKConfig("");
                            throw new AsmException(akResponse.getOutcome(), "AK failed to register");
                        }
                    } finally {
                        semaphore.release();
                    }
                } else {
                    Logger.e("AuthenticatorCore", "Failed to enroll user");
                    throw new AsmException(Outcome.ACCESS_DENIED, "Failed to enroll user");
                }
            } catch (AsmException e) {
                if(e.error().equals(Outcome.DATABASE_DAMAGED)) {
                    database.eraseDatabase();
                }

                if (e.error().equals(Outcome.CANCELED)) {
                    Logger.w("AuthenticatorCore", "User cancelled to register UAF");
                } else {
                    Logger.e("AuthenticatorCore", "Failed to register UAF credentials", e);
                }

                // Only the outcome code is rethrown, so the original message and any extensions
                // attached by checkMatchResult are dropped from register errors.
                throw new AsmException(e.error());
            } finally {
                // Unlike authenticate(), post-processing here always runs, even when the request
                // failed before reaching the AK.
                akProcessor.postProcessAK();
            }
        } finally {
            tabulator.endTimer("AuthenticatorCore:register");
        }
    }

    /**
     * Implementation of the UAF ASM API - Get Registrations
     *
     * @param callerID indicates the Android name (package name) of the app sent the request
     * @return an ASMResponse object which holds the response to the previous request, in case of error, refer to {@link AsmException}
     */
    public ASMResponse getRegistrations(String callerID)
    {
        // Resolve the caller ID of the requesting app.
        callerId.set(AppUtils.getCallerID(mContext, callerID));

        ASMResponse asmResponse = new ASMResponse();
        acquireLock();
        try {
            String callerString = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
            asmResponse.responseData = (JsonObject) gson.toJsonTree(listRegistrations(callerString));
            asmResponse.setOutcome(Outcome.SUCCESS);

        } catch (AsmException e)
        {
            Logger.e("AuthenticatorCore", "Failed to get registrations", e);
            throw e;
        } finally {
            semaphore.release();
        }
        return asmResponse;
    }

    /**
     * Implementation of the UAF ASM API - Deregister
     *
     * @param in   refer to {@link DeregisterIn} for details
     * @param inAsmExtensions ASM extensions of the request
     * @param callerID indicates the Android name (package name) of the app sent the request
     * @return an ASMResponse object which holds the response to the previous request, in case of error, refer to {@link AsmException}
     */
    public ASMResponse deregister(DeregisterIn in, List<Extension> inAsmExtensions, String callerID) {

        tabulator.startTimer("AuthenticatorCore:deregister");
        callerId.set(AppUtils.getCallerID(this.mContext, callerID));
        ASMResponse asmResponse = new ASMResponse();
        acquireLock();
        try {
            // appID must be non-empty and at most 512 characters. An empty keyID is allowed and
            // means all keys of the caller.
            if (in.appID == null || in.appID.isEmpty() || in.appID.length() > 512 || in.keyID == null) {
                Logger.e("AuthenticatorCore", "Invalid DeregisterIn params");
                throw new AsmException(Outcome.FAILURE, "Invalid DeregisterIn params");
            }

            // An appID equal to this app's own facet ID clears every local registration, whatever
            // the caller. Individual failures here are ignored.
            if (isClearAllLocalRegs(in.appID)) {
                final List<Extension> noExtensions = new ArrayList<>();
                final List<AuthenticatorDatabase.RegistrationRecord> records = database.getRegistrations();
                for (final AuthenticatorDatabase.RegistrationRecord rec : records) {
                    deregisterKey(rec.appID, rec.keyID, noExtensions);
                }
                asmResponse.setOutcome(Outcome.SUCCESS);
              } else {
                if (in.keyID.isEmpty()) {
                    asmResponse.setOutcome(Outcome.SUCCESS);
                    String callerString = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                    GetRegistrationsOut regOut = listRegistrations(callerString);
                    for (GetRegistrationsOut.AppRegistration appReg : regOut.appRegs) {
                        if (!in.appID.equals(appReg.appID)) {
                            continue;
                        }
                        for (String keyID : appReg.keyIDs) {
                            // Every key ID the caller registered under the requested appID is
                            // deregistered. The overall
                            // outcome is SUCCESS unless a call returns a failure; the last failure
                            // wins.
                            ASMResponse resp = deregisterKey(in.appID, keyID, inAsmExtensions);
                            if (resp.getOutcome() != Outcome.SUCCESS) {
                                asmResponse.setOutcome( resp.getOutcome());
                            }
                        }
                    }
                }
                else {
                    asmResponse = deregisterKey(in.appID, in.keyID, inAsmExtensions);
                }
              }
         } finally {
            tabulator.endTimer("AuthenticatorCore:deregister");
            semaphore.release();
        }
        return asmResponse;
    }

    /**
     * Implementation of the UAF ASM API - Get Info
     *
     * @return AuthenticatorInfo object which includes information about the authenticator
     */
    public AuthenticatorInfo getInfo()
    {
        // The AK is queried before the lock is taken. Only the database index update and the
        // enrollment check run under the semaphore.
        AKProcessor.AkAuthnrInfo akResponse = akProcessor.getAKInfo(akInfo.generalInfo.aaid);

        acquireLock();
        try {
            database.setAuthenticatorIndex(akResponse.generalInfo.authenticatorIndex);
            akInfo.generalInfo.isUserEnrolled = isUserEnrolled();
        } finally {
            semaphore.release();
        }

        akInfo.additionalInfo = akResponse.additionalInfo;
        akInfo.generalInfo.authenticatorIndex = akResponse.generalInfo.authenticatorIndex;
        akInfo.generalInfo.asmVersions = akResponse.generalInfo.asmVersions;
        akInfo.generalInfo.assertionScheme = akResponse.generalInfo.assertionScheme;
        akInfo.generalInfo.authenticationAlgorithm = akResponse.generalInfo.authenticationAlgorithm;
        akInfo.generalInfo.attestationTypes = akResponse.generalInfo.attestationTypes;
        akInfo.generalInfo.supportedExtensionIDs = akResponse.generalInfo.supportedExtensionIDs;
        akInfo.generalInfo.keyProtection = akResponse.generalInfo.keyProtection;
        akInfo.generalInfo.matcherProtection = akResponse.generalInfo.matcherProtection;
        akInfo.generalInfo.isSecondFactorOnly = akResponse.generalInfo.isSecondFactorOnly;
        akInfo.generalInfo.isRoamingAuthenticator = akResponse.generalInfo.isRoamingAuthenticator;
        akInfo.generalInfo.tcDisplay = akResponse.generalInfo.tcDisplay;
        akInfo.generalInfo.tcDisplayContentType = akResponse.generalInfo.tcDisplayContentType;
        akInfo.generalInfo.tcDisplayPNGCharacteristics = akResponse.generalInfo.tcDisplayPNGCharacteristics;

        akInfo.generalInfo.attachmentHint = IAuthenticatorKernel.AttachmentHint.getUafValue(authenticatorKernel.getAttachmentHint());

        // Title and description are read fresh from resources on each call, so they follow the
        // current locale.
        akInfo.generalInfo.description = mContext.getString(descriptor.getDescription());
        akInfo.generalInfo.title = mContext.getString(descriptor.getTitle());

        return akInfo.generalInfo;
    }

    /**
     * Implementation of the UAF ASM API - Has Settings
     *
     * @return an ASMResponse object which holds the response to the previous request, in case of error, refer to {@link AsmException}
     */
    public ASMResponse openSettings(ActivityProxy proxy){

        ASMResponse asmResponse = new ASMResponse();

        // Settings are opened only for a non-roaming authenticator whose matcher is not managed by
        // the AK; otherwise this still reports SUCCESS without doing anything.
        if(!akInfo.generalInfo.isRoamingAuthenticator &&
                MatcherParamsHelper.getMatcherType(descriptor.isAKManagedMatcher(),
                        akInfo.generalInfo.isRoamingAuthenticator, matcher) != AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED) {
            matcher.settings(MatcherParamsHelper.createMatcherManageInParams(
                    matcher, antiHammering, akInfo.generalInfo.aaid, proxy));
        }

        asmResponse.setOutcome(Outcome.SUCCESS);
        return asmResponse;
    }

    /**
     * Returns the authenticator index used as reference ID.
     *
     * @return the authenticator index
     */
    public long getReferenceID() {
        return akInfo.generalInfo.authenticatorIndex;
    }

    /**
     * Initializes the matcher, the authenticator kernel, the database and the extension processors.
     *
     * @param context application context
     * @param selectedAAID the AAID to initialize the authenticator with
     */
    public void initialize(Context context, IAuthenticatorDescriptor.AAIDInfo selectedAAID)
    {
        Logger.i("AuthenticatorCore", "initialize");
        this.mContext = context;

        final Class<?> matcherClass = this.descriptor.getMatcherClass();
        final ProtocolType protocol = ProtocolType.UAF;
        // The order matters here: the matcher is needed to build the AK selector, the AK to build
        // the processor, and the processor's info to create the database.
        this.matcher = DescriptorLoader.loadAuthenticatorUIFromClassName(matcherClass, mContext, protocol);

        authenticatorKernel = DescriptorLoader.loadAKSelectorFromClassName(matcher, descriptor, mContext,
                protocol, selectedAAID).getAuthenticatorKernel();

        if(authenticatorKernel == null) {
            throw new AsmException(Outcome.FAILURE, "LoadAKSelector failed. No AAID Selected");
        }

        akProcessor = new AKProcessor(this.mContext, authenticatorKernel);
        akInfo = akProcessor.getAKInfo(selectedAAID.aaid);

        acquireLock();
        try {
            // create the authenticator specific store
            database = AuthenticatorDatabaseFactory.createAuthenticatorStore(
                    akInfo.generalInfo.isRoamingAuthenticator,
                    akInfo.generalInfo.aaid,
                    new CryptoModule(akInfo.generalInfo.aaid, mContext),
                    mContext,
                    akProcessor
            );

            database.setAuthenticatorIndex(akInfo.generalInfo.authenticatorIndex);

            populateAuthenticatorInfo();

            if (!akInfo.generalInfo.isRoamingAuthenticator) {
                // Anti-hammering, and with it the onErase callback, exists only for non-roaming
                // authenticators, so antiHammering stays null when roaming.
                antiHammering = new AntiHammering(database, this);
            }
            if(!akInfo.generalInfo.isRoamingAuthenticator)
                database.validateUserRegistrations(matcher);

        } finally {
            semaphore.release();
        }

        final ArrayList<IExtensionProcessor> extProcList = new ArrayList<>();
        final List<String> extProcNames = descriptor.getExtensionProcessors();
        if (extProcNames != null) {
            try {
                for (final String extProcName : extProcNames) {
                    // Every configured processor must have a public no-argument constructor; any
                    // reflection failure aborts initialization.
                    extProcList.add((IExtensionProcessor) Class.forName(extProcName)
                            .getConstructor()
                            .newInstance());
                }
            } catch (ClassNotFoundException | NoSuchMethodException |
                     IllegalAccessException | InstantiationException | InvocationTargetException e) {
                throw new IllegalArgumentException("Failed to initialize the extension processor", e);
            }
        }
        // Key attestation is always registered last, after the configured processors.
        extProcList.add(new KeyAttestation(mContext));
        extensionManager = new ExtensionManager(extProcList);
    }

    public boolean hasAsmVersion(Version asmVersion) {
        return akInfo.generalInfo.asmVersions.contains(asmVersion);
    }


    /* ----------------------------------All helper functions----------------------------- */

    /**
     * Sets up the UafAKRequestParams for registration and calls the AK.
     *
     * @param in                    RegisterIn from Server
     * @param finalChallenge        final challenge to be signed
     * @return UAFAKResponseParam from AKProcessor
     */
    public final UafAKResponseParams processRegisterAK(RegisterIn in, UserVerifyResponse uvResponse,
                                                  byte[] finalChallenge,
                                                  byte[] kSAttestationChallenge,
                                                  ArrayList<IMatcher.Extension> extensions) {

        final UafAKRequestParams akParam = new UafAKRequestParams();

        final byte authIndex;

        if (uvResponse.authenticatorIndex != null) {
            authIndex = uvResponse.authenticatorIndex;
            Logger.i("AuthenticatorCore", "AuthenticatorIndex returned by matcher: " + uvResponse.authenticatorIndex);
        } else {
            // The cast keeps only the low 8 bits of the index; values above 127 become negative
            // bytes.
            authIndex = (byte) akInfo.generalInfo.authenticatorIndex;
        }

        akParam.setAuthenticatorIndex(authIndex)
                .setAppID(akInfo.additionalInfo.expectAPPID || akInfo.generalInfo.isRoamingAuthenticator ?
                        in.appID.getBytes(Charsets.utf8Charset) : null)
                .setFinalChallenge(finalChallenge)
                .setKSAttestationChallenge(kSAttestationChallenge)
                .setUserName(in.username.getBytes(Charsets.utf8Charset))
                .setAttestationType(in.attestationType)
                .setKHAccessToken(
                        akProcessor.getKHAccessToken(in.appID, callerId.get(),
                                akInfo.generalInfo.isRoamingAuthenticator,
                                getOrCreateAsmToken(), null))
                .setUserVerifyToken(uvResponse.uvt);

        // Always set the additional install arg even if it's empty
        final String inArg = database.getAKConfig();
        // An AK config that was never stored is sent as an empty array, never as null.
        akParam.setAdditionalAKArgument(inArg != null ? Base64.decode(inArg, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE) : new byte[]{});

        //Append on Extension match results into extensionsList
        akParam.setMatcherInParams(uvResponse.matcherInParams)
            .setAuthenticatorDescriptor(descriptor)
            .setMatcherType(uvResponse.matcherType)
            .setExtensions(extensions);

        // Command 13314 is the register request to the AK.
        akParam.setCmd((short) 13314);

        return akProcessor.processAK(akParam);
    }

    /**
     * UAF ASM API - Get Registrations Out sub
     *
     * @param callerID encoded caller ID
     * @return registrations of the caller grouped by appID
     */
    public final GetRegistrationsOut listRegistrations(String callerID){
        if ((callerID == null) || (callerID.isEmpty())) {
            throw new IllegalArgumentException("The callerID is invalid");
        }

        final ArrayList<GetRegistrationsOut.AppRegistration> appRegs = new ArrayList<>();
        final HashMap<String, Integer> appIDs = new HashMap<>();

        GetRegistrationsOut registrationsOut = new GetRegistrationsOut();

        // Registrations are checked against the matcher first, so stale ones are not listed.
        if (!akInfo.generalInfo.isRoamingAuthenticator) {
            database.validateUserRegistrations(matcher);
        }

        int i = 0;
        final List<AuthenticatorDatabase.RegistrationRecord> records = database.getRegistrations(callerID);

        for (final AuthenticatorDatabase.RegistrationRecord rec : records) {
            Integer index = appIDs.get(rec.appID);

            // The map records each appID's position in appRegs, so key IDs are grouped in order of
            // first appearance.
            if (index == null) {
                appIDs.put(rec.appID, i++);
                GetRegistrationsOut.AppRegistration reg = new GetRegistrationsOut.AppRegistration(rec.appID, rec
                        .keyID);
                // Append to appRegs list
                appRegs.add(reg);
            } else {
                appRegs.get(index).keyIDs.add(rec.keyID);
            }
        }

        registrationsOut.appRegs = appRegs;

        return registrationsOut;
    }

    /**
     * Verify user by following required verification procedure.
     * @param dispContentType transaction content type.
     * @param transaction     transaction content.
     * @param finalChallenge  UAF final challenge.
     * @param proxy           Activity Proxy instance.
     * @param extensions      list of extensions.
     * @param fcoID           encoded caller ID.
     * @param inAuthIn        authentication request.
     * @return                verify response contains Matcher input parameters and verification outcome.
     */
    public final UserVerifyResponse verifyUser(final String dispContentType, final String transaction,
                                          final byte[] finalChallenge, final ActivityProxy proxy,
                                          final ArrayList<IMatcher.Extension> extensions, final String fcoID,
                                          final AuthenticateIn inAuthIn) {

        final UserVerifyResponse uvResponse = new UserVerifyResponse();
        // The outcome starts as ACCESS_DENIED, so every early return reports a denial unless the
        // transaction step sets CANCELED or SYSTEM_CANCELED.
        uvResponse.setOutcome(Outcome.ACCESS_DENIED);
        boolean showTransaction = true;

        if (transaction != null) {

            // Check if showing the transaction is disabled
            for (final IMatcher.Extension extension : extensions) {
                // The transaction UI is skipped only when the "dorrotro.showTransaction" extension
                // carries exactly "false". The TC token is still prepared in that case.
                if (extension.id.equals("dorrotro.showTransaction") && new String(extension.data).equals("false")) {
                    showTransaction = false;
                    break;
                }
            }

            switch (descriptor.getTransactionUIType()) {
                case Default: {
                    TCDisplayResponse tcDisplayResponse = new TCDisplayResponse();
                    tcDisplayResponse.setOutcome(Outcome.FAILURE);

                    final HashMap properties = new HashMap<String, String>();
                    properties.put("KEY_SHOW_WHEN_LOCKED", String.valueOf(showWhenLocked));

                    final Outcome result = showTransaction
                            ? TransactionUIFactory.getInstance().createTransactionUIInstance().openUI(proxy,
                            transaction,
                            dispContentType,
                            properties)
                            : Outcome.SUCCESS;

                    // A null result from the UI leaves the outcome as FAILURE, so the request is
                    // denied.
                    if (result != null) {
                        if (result == Outcome.SUCCESS) {
                                tcDisplayResponse.setOutcome(Outcome.SUCCESS);

                            final byte[] tcDisplayContent = Base64.decode(transaction, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);

                            if (tcDisplayContent.length == 0) {
                                Logger.e("AuthenticatorCore", "Nothing to display");
                                tcDisplayResponse.setOutcome(Outcome.FAILURE);
                            } else {
                                // Prepare the transaction confirmation token
                                final byte[] tcToken = akProcessor.prepareTCToken(tcDisplayContent, finalChallenge);
                                tcDisplayResponse.transactionToken = tcToken;
                            }

                        } else {
                            if(result == Outcome.SYSTEM_CANCELED) {
                                tcDisplayResponse.setOutcome(Outcome.SYSTEM_CANCELED);
                            }
                            else {
                                tcDisplayResponse.setOutcome(Outcome.CANCELED);
                            }
                        }
                    }

                    this.tcDisplayResponse = tcDisplayResponse;

                    if (tcDisplayResponse.getOutcome() != Outcome.SUCCESS) {
                        if ((this.tcDisplayResponse.getOutcome() == Outcome.CANCELED) ||
                                (this.tcDisplayResponse.getOutcome() == Outcome.SYSTEM_CANCELED)) {
                            uvResponse.setOutcome(this.tcDisplayResponse.getOutcome());
                        }
                       return uvResponse;
                    }
                    break;
                }
                case Custom: {
                    // This assigns the field, unlike the Default branch, which uses a local
                    // variable and stores it into the field afterwards.
                    tcDisplayResponse = new TCDisplayResponse();
                    tcDisplayResponse.setOutcome(Outcome.SUCCESS);

                    final byte[] tcDisplayContent = Base64.decode(transaction, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                    if (tcDisplayContent.length == 0) {
                        Logger.e("AuthenticatorCore", "No transaction text to display");
                        tcDisplayResponse.setOutcome(Outcome.FAILURE);
                        // The FAILURE outcome set just above is not checked by the caller; the
                        // denial comes from uvResponse still being ACCESS_DENIED.
                        return uvResponse;
                    }

                    // Prepare the transaction confirmation token
                    final byte[] tcToken = akProcessor.prepareTCToken(tcDisplayContent, finalChallenge);
                    tcDisplayResponse.transactionToken = tcToken;
                    break;
                }
                case None:
                    throw new AsmException(Outcome.ACCESS_DENIED,
                            "The authenticator doesn't support transaction confirmation");
            }
        }

        final GetInfoParams getInfoParams = new GetInfoParams(transaction, null);
        // Picking the right VerifyUser which is best suited
        uvResponse.matcherType = MatcherParamsHelper.getMatcherType(descriptor.isAKManagedMatcher(),
                        akInfo.generalInfo.isRoamingAuthenticator, matcher);

        final boolean signedUp;
        acquireLock();
        try {
            signedUp = database.hasRegistrations();
        } finally {
            semaphore.release();
        }

        String keyId = null;
        Map<String, String> dbExtensions = new HashMap<>();
        if (inAuthIn.keyIDs != null) {
            List<AuthenticatorDatabase.RegistrationRecord> regRecords = database.getRegistrations(fcoID,
                    inAuthIn.appID, inAuthIn.keyIDs);
            if(regRecords.size() == 1) {
                keyId = regRecords.get(0).keyID;
                dbExtensions = regRecords.get(0).kvs;
            }
        }

        uvResponse.matcherInParams = MatcherParamsHelper.createMatcherInParams(uvResponse.matcherType, getInfoParams,
                 finalChallenge, antiHammering, akInfo.generalInfo.aaid, proxy,
                signedUp)
                .setExtensions(extensions)
                .setCallerId(fcoID)
                .setAppId(inAuthIn.appID)
                .setKeyId(keyId)
                .setDbExtensions(dbExtensions);

        if (uvResponse.matcherType == AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED) {
            uvResponse.setOutcome(Outcome.SUCCESS);
        } else {
            final IMatcher.MatcherOutParams matchOutput = authenticate(mContext, this.matcher,
                    uvResponse.matcherInParams, descriptor.getUserVerification());
            checkMatchResult(matchOutput);

            uvResponse.setOutcome(Outcome.SUCCESS);
            uvResponse.extensions = matchOutput.getExtensions();
            uvResponse.authenticatorIndex = matchOutput.getAuthIndex();

            if (matchOutput.getUserID() != null) {
                // Flag 0 is Base64.DEFAULT, which is the format that register() later checks with
                // Base64.DEFAULT.
                uvResponse.userId = Base64.encodeToString(matchOutput.getUserID(), 0);
            }

            if (uvResponse.matcherType == MatcherParamsHelper.AuthenticatorMatcherType.MATCHER_TYPE_UVT) {
                // The UVT matcher type guarantees this cast; the token is then passed to the AK as
                // the user verify token.
                UVTMatcherOutParams uvtMatcherOutParams = (UVTMatcherOutParams) matchOutput;
                uvResponse.uvt = (uvtMatcherOutParams).getUVT();
            }
        }

        return uvResponse;
    }

    /**
     * Detects the UvtMatcher if matcher supports it otherwise detects either the
     * matcher or the AKManagedMatcher and enrolls user as well.
     *
     * @param finalChallenge Final challenge to be passed to the Matcher
     * @param proxy Stores context/activity on which the authenticator is operated
     * @param extensions List of extension
     */
    public final UserVerifyResponse enrollUser(byte[] finalChallenge, ActivityProxy proxy, ArrayList<IMatcher.Extension> extensions, String fcoID, RegisterIn inReg) {
        Logger.d("AuthenticatorCore", "enrollUser");
        final UserVerifyResponse uvResponse = new UserVerifyResponse();
        uvResponse.setOutcome(Outcome.ACCESS_DENIED);

        final GetInfoParams getInfoParams = new GetInfoParams();
        // picking the right VerifyUser which is best suited
        uvResponse.matcherType = MatcherParamsHelper.getMatcherType(descriptor.isAKManagedMatcher(),
                                                                    akInfo.generalInfo.isRoamingAuthenticator,
                                                                    matcher);

        final boolean signedUp;
        acquireLock();
        try {
            signedUp = database.hasRegistrations();
        } finally {
            semaphore.release();
        }


        uvResponse.matcherInParams = MatcherParamsHelper.createMatcherInParams(uvResponse.matcherType, getInfoParams,
                finalChallenge, antiHammering, akInfo.generalInfo.aaid, proxy,
                signedUp)
                .setExtensions(extensions)
                .setCallerId(fcoID)
                .setAppId(inReg.appID)
                .setKeyId(String.format("%08x", keyIdCounter.incrementAndGet()));

        if (uvResponse.matcherType == AuthenticatorMatcherType.MATCHER_TYPE_AKMANAGED) {
            uvResponse.setOutcome(Outcome.SUCCESS);
        } else {
            final IMatcher.MatcherOutParams matchOutput = matcher.register(uvResponse.matcherInParams);

            checkMatchResult(matchOutput);

            uvResponse.setOutcome(Outcome.SUCCESS);
            uvResponse.extensions = matchOutput.getExtensions();
            uvResponse.authenticatorIndex = matchOutput.getAuthIndex();

            if (matchOutput.getUserID() != null) {
                uvResponse.userId = Base64.encodeToString(matchOutput.getUserID(), 0);
            }

            if (uvResponse.matcherType == MatcherParamsHelper.AuthenticatorMatcherType.MATCHER_TYPE_UVT) {
                UVTMatcherOutParams uvtMatcherOutParams = (UVTMatcherOutParams) matchOutput;
                uvResponse.uvt = (uvtMatcherOutParams).getUVT();
            }
        }

        return uvResponse;
    }

    /**
     * Retrieves all bound usernames from the database and then calls out to the Authenticator's UI.
     * Returns selected username from user.
     *
     * @param akUsernames    usernames returned by the AK
     * @param in             authentication request
     * @param proxy          Activity Proxy instance
     * @return  Username
     */
    public final Username selectUsername(List<Username> akUsernames,
                                    AuthenticateIn in, ActivityProxy proxy) {
        final int userSize;
        final Username username;
        // A map which holds registration record for each username
        final HashMap<String, Username> usernameHashMap = new HashMap<>();
        if (akInfo.generalInfo.isRoamingAuthenticator){
            for(Username user: akUsernames) {
                usernameHashMap.put(user.username, user);
            }
        } else {
            final String callerString = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);

            acquireLock();
            final List<AuthenticatorDatabase.RegistrationRecord> regsFromDatabase;
            try {
                regsFromDatabase = database.getRegistrations(callerString, in.appID, in.keyIDs);
                mapUsernamesToRegistrations(akUsernames, regsFromDatabase, usernameHashMap);
            } finally {
                semaphore.release();
            }
        }

        Username selectedUser = null;

        // Several distinct usernames require the user to choose. With one, or none in the roaming
        // case, the first AK username is looked up in the map.
        if((userSize = usernameHashMap.size()) > 1) {
                //call the user selection UI
                final List<Username> usernameList = new ArrayList<>(usernameHashMap.values());
                final List<String> usernames = new ArrayList<>();
                for(Username user :  usernameList) {
                   usernames.add(user.username);
                }
            // Invoke  the UI
            final int selectedIndex = UserSelectionUIFactory.getInstance().createUserSelectionUIInstance().openUI(
                proxy, usernames, showWhenLocked);

            if(selectedIndex >= 0 && selectedIndex < usernameList.size()) {
                selectedUser = usernameList.get(selectedIndex);

                if(selectedUser == null) {
                    Logger.w("AuthenticatorCore", "User canceled username selection");
                    throw new AsmException(Outcome.CANCELED);
                }
                else {
                    username = selectedUser;
                }
            }
            else  {
                // Index -2 from the selection UI means a system cancel; any other out-of-range
                // value counts as a user cancel.
                if(selectedIndex == -2) {
                    throw new AsmException(Outcome.SYSTEM_CANCELED);
                }
                else {
                    throw new AsmException(Outcome.CANCELED);
                }
            }

        } else {
            // Returns null when the first AK username did not map to any stored registration.
            username = usernameHashMap.get(akUsernames.get(0).username);
        }

        return  username;
    }

    /**
     * Helper class for username selection
     */
    public static class Username {

        public final String username;
        public final String keyHandle;
        public long timeStamp;

        public Username(String username, String keyHandle, long timeStamp){
            this.username = username;
            this.keyHandle = keyHandle;
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Retrieve all authenticator returned keyhandle and register database data.
     * @param akKeyhandles      List of AK returned keyhandle for authenticate response
     * @param dbRegisterData    Register registration database data for callerID and AppID
     * @param uNameMap          users name map.
     */
    public final void mapUsernamesToRegistrations(final List<Username> akKeyhandles,
                                             final List<AuthenticatorDatabase.RegistrationRecord> dbRegisterData,
                                             final HashMap<String, Username> uNameMap) {
        final List<AuthenticatorDatabase.RegistrationRecord> cleanup = new ArrayList<>();
        for(final Username user: akKeyhandles) {
            final String keyHandle = user.keyHandle;
            // Retrieve register data from database for AK returned keyhandle
            AuthenticatorDatabase.RegistrationRecord dbRegRecord = null;
            for (final AuthenticatorDatabase.RegistrationRecord rec : dbRegisterData) {
                if(rec.keyHandle.equals(keyHandle)) {
                    dbRegRecord = rec;
                    break;
                }
            }

            if (dbRegRecord != null) {
                final Username mappedUser = uNameMap.get(user.username);
                // Only the newest registration per username is kept; older ones with the same
                // username are queued for deregistration.
                if (mappedUser == null || dbRegRecord.timeStamp > mappedUser.timeStamp) {
                    if (mappedUser != null) {
                        // delete mapped user have the old timestamp username
                        AuthenticatorDatabase.RegistrationRecord userCleanupInfo = null;
                        final String toDelKh = mappedUser.keyHandle;
                        for (final AuthenticatorDatabase.RegistrationRecord r : dbRegisterData) {
                            if (r.keyHandle.equals(toDelKh)) {
                                userCleanupInfo = r;
                                break;
                            }
                        }

                        if (userCleanupInfo != null) {
                            final AuthenticatorDatabase.RegistrationRecord cleanupInfo = new AuthenticatorDatabase.RegistrationRecord();
                            cleanupInfo.appID = userCleanupInfo.appID;
                            cleanupInfo.keyID = userCleanupInfo.keyID;
                            cleanup.add(cleanupInfo);
                        }
                    }

                    user.timeStamp = dbRegRecord.timeStamp;
                    uNameMap.put(user.username, user);
                } else {
                    // Cleanup old records out of database
                    final AuthenticatorDatabase.RegistrationRecord cleanupInfo = new AuthenticatorDatabase.RegistrationRecord();
                    cleanupInfo.appID = dbRegRecord.appID;
                    cleanupInfo.keyID = dbRegRecord.keyID;
                    cleanup.add(cleanupInfo);
                }
            }
        }

        // Check if some of the register record must be deleted from the database
        for (final AuthenticatorDatabase.RegistrationRecord info : cleanup) {
            // At this point deregister the authenticator key concerned
            ASMResponse response = deregisterKey(info.appID, info.keyID, new ArrayList<Extension>());
            if (response.getOutcome() != Outcome.SUCCESS) {
                Logger.e("AuthenticatorCore", "Database cleanup info: Can't delete old registration");
            }
        }
    }

    /**
     * Processing AK operation on transaction.
     * @param displayContent    transaction content to be displayed
     * @param tcDisp            TC Display object
     * @param in                Authentication In
     * @param verifyResponse    Verify response contains output parameters of matcher during verifyuser
     * @param finalChallenge    finalChallenge from server
     * @param extensions        array list of extension
     * @param keyHandles        array list of keyhandle
     * @param kSAttestationKey  Attestation key is required or not to key lib
     * @return  UafAKResponseParams
     */
    public final UafAKResponseParams signWithAK(final byte[] displayContent, final TCDisplayResponse tcDisp,
                                           AuthenticateIn in, UserVerifyResponse verifyResponse,
                                           byte[] finalChallenge, ArrayList<IMatcher.Extension> extensions,
                                           final ArrayList<String> keyHandles, final boolean kSAttestationKey){

        tabulator.startTimer("AuthenticatorCore:AK Sign");
        try {
            UafAKRequestParams akParam = new UafAKRequestParams();

            // Command 13315 is the sign request to the AK; processRegisterAK uses 13314 and
            // deregisterKey uses 13316.
            akParam.setCmd((short) 13315)
                .setAppID(akInfo.additionalInfo.expectAPPID || akInfo.generalInfo.isRoamingAuthenticator ?
                        in.appID.getBytes(Charsets.utf8Charset) : null)
                                .setKHAccessToken(akProcessor.getKHAccessToken(in.appID, callerId.get(),
                                        akInfo.generalInfo.isRoamingAuthenticator,
                                        getOrCreateAsmToken(), null))
                                .setTransaction(displayContent)
                                .setTransactionConfirmationToken(tcDisp != null ?
                                        tcDisp.transactionToken : null)
                                .setUserVerifyToken(verifyResponse.uvt);
            // Always set the additional install arg even if it's empty
            final String inArg = database.getAKConfig();
            akParam.setAdditionalAKArgument(inArg != null ? Base64.decode(inArg, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE) : new byte[]{});

            byte authIndex;

            if (verifyResponse.authenticatorIndex != null) {
                authIndex = verifyResponse.authenticatorIndex;
                Logger.i("AuthenticatorCore", "AuthenticatorIndex returned by matcher: " + verifyResponse.authenticatorIndex);
            } else {
                authIndex = (byte) akInfo.generalInfo.authenticatorIndex;
            }

            akParam.setAuthenticatorIndex(authIndex) //setting the user authenticator ID
                    .setFinalChallenge(finalChallenge)
                    .setMatcherInParams(verifyResponse.matcherInParams)
                    .setAuthenticatorDescriptor(descriptor)
                    .setExtensions(extensions)
                    .setMatcherType(verifyResponse.matcherType)
                    .setKeyHandles(new ArrayList<byte[]>());


            // An empty attestation challenge is passed to signal that a key-store attestation key
            // was requested during authentication, unlike registration, which passes a SHA-256
            // digest of the final challenge.
            if(kSAttestationKey) akParam.setKSAttestationChallenge(new byte[0]);
            UafAKResponseParams akResponse = null;

            // Usernames from the earlier batches are collected here and appended to the final
            // response, so the caller sees candidates from every batch. The same username can
            // appear more than once.
            final ArrayList<Username> allUsernames = new ArrayList<>(); // NOTE: users are not unique, since we call AK multiple times
            // Send the key handles to the AK in batches of 15
            while (keyHandles.size() > 16) {
                for(int i = 0; i < 15; i++) {
                    akParam.keyHandles.add(Base64.decode(keyHandles.get(0), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
                    keyHandles.remove(0);
                }

                akResponse = akProcessor.processAK(akParam);

                akParam.keyHandles.clear();

                //Persist AKInfo
                if (akResponse.additionalAKInfoToBeStored != null && !akInfo.generalInfo.isRoamingAuthenticator) {
                    // Persisting AK config
                    database.storeAKConfig(Base64.encodeToString(akResponse.additionalAKInfoToBeStored, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
                }

                // Check if AK returned success
                if (akResponse.getOutcome() != Outcome.SUCCESS) {
                    Logger.e("AuthenticatorCore", "AK failed to sign");
                    throw new AsmException(akResponse.getOutcome());
                }

                allUsernames.addAll(akResponse.usernames);
            }

            int size = keyHandles.size();
            for(int index = 0; index < size; index++) {
                // This drains the list passed in by the caller, so after the call the caller's
                // list is empty. authenticate() refills it with the chosen key handle before
                // signing a second time.
                akParam.keyHandles.add(Base64.decode(keyHandles.get(0), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
                keyHandles.remove(0);
            }
            akResponse = akProcessor.processAK(akParam);

            akParam.keyHandles.clear();

            //Persist AKInfo
            if (akResponse.additionalAKInfoToBeStored != null && !akInfo.generalInfo.isRoamingAuthenticator) {
                // Persisting AK config
                database.storeAKConfig(Base64.encodeToString(akResponse.additionalAKInfoToBeStored, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
            }

            if (akResponse.getOutcome() != Outcome.SUCCESS) {
                Logger.e("AuthenticatorCore", "AK failed to sign");
                throw new AsmException(akResponse.getOutcome());
            }

            akResponse.usernames.addAll(allUsernames);

            return akResponse;
        } finally {
            tabulator.endTimer("AuthenticatorCore:AK Sign");
        }
    }

    /**
     * Return list of keyhandle based on autheticator supported roaming or not.
     * @param authIn    Current request authenticate in object
     * @return          List of authenticator keyhandle is based on callerID and appID.
     */
    public final ArrayList getKeyHandles(AuthenticateIn authIn) {
        // Fetching appropriate keyhandle to be sent to AK
        final ArrayList<String> keyHandles = new ArrayList<>();

        if(akInfo.generalInfo.isRoamingAuthenticator){
            if (authIn.keyIDs != null) {
                keyHandles.addAll(authIn.keyIDs);
            }
        } else {
            final String callerString = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
            final List<AuthenticatorDatabase.RegistrationRecord> regsFromDatabase =
                    database.getRegistrations(callerString, authIn.appID, authIn.keyIDs);

            if (!regsFromDatabase.isEmpty()) {
                for (final AuthenticatorDatabase.RegistrationRecord rec : regsFromDatabase) {
                    keyHandles.add(rec.keyHandle);
                }
            } else {
                Logger.e("AuthenticatorCore", "No registrations found");
                throw new AsmException(Outcome.ACCESS_DENIED);
            }
        }
        return keyHandles;
    }

    /**
     * Returns if its an existing token or creates a new 256 bit token
     * @return  ASM Token
     */
    public final byte[] getOrCreateAsmToken() {
        final byte[] asmToken ;
        final String  storedAsmToken = database.getASMToken();
        // A new random 32-byte token is created and stored only for non-roaming authenticators;
        // roaming ones always return null when nothing is stored.
        if (storedAsmToken == null) {
            if (!akInfo.generalInfo.isRoamingAuthenticator) {
                Logger.d("AuthenticatorCore", "Not roaming authenticator setting ASMToken");
                asmToken = new byte[32];
                secureRandom.nextBytes(asmToken);
                String asmTokenBase64 =
                        Base64.encodeToString(asmToken, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                database.storeASMToken(asmTokenBase64);
            } else {
                asmToken = null;
            }
        } else {
            asmToken = Base64.decode(storedAsmToken, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        }
        return asmToken;
    }

    /**
     * Find transaction from transaction list.
     * @param in    Current request authentication information.
     * @return      Transaction from list.
     */
    public final AuthenticateIn.Transaction findTransaction(AuthenticateIn in) {
        AuthenticateIn.Transaction tc = null;
        final String contentType = this.akInfo.generalInfo.tcDisplayContentType;

        for (final AuthenticateIn.Transaction transaction : in.transaction) {
            // Make sure content type is the same as facet supports.
            // Otherwise keep looking for another transaction.
            if (!contentType.equals(transaction.contentType)) {
                continue;
            }
            switch (transaction.contentType) {
                case "text/plain":
                    // If only one transaction is supported, just stop.
                    tc = transaction;
                    break;
                case "image/png": {
                    // Iterate through list of supported characteristics of PNG to match suitable one.
                    for (final DisplayPNGCharacteristicsDescriptor pngObject : this.akInfo.generalInfo.tcDisplayPNGCharacteristics) {
                        if (pngObject.equals(transaction.tcDisplayPNGCharacteristics)) {
                            tc = transaction;
                            break;
                        }
                    }
                    if (tc == null) {
                        // No supported PNG characteristics, keep looking for another transaction.
                        continue;
                    }
                    break;
                }
                default:
                    throw new AsmException(Outcome.FAILURE, "Invalid transaction content type");
            }

            // NOTE: Upon reaching this point, only a single transaction should be supported.
            break;
        }

        // Throws when nothing matched or the matched content is empty.
        if (tc == null || tc.content == null || tc.content.isEmpty()) {
            throw new AsmException(Outcome.FAILURE, "No proper transaction is found in the request.");
        }

        return tc;
    }

    /**
     * Utility response structure to reference Matcher Result.
     */
    public static class UserVerifyResponse {
        public IMatcher.MatcherInParams matcherInParams = null;
        public Byte authenticatorIndex;
        public byte[] uvt;
        /**
         * Outcome should not be modified directly. use {@link #getOutcome()} and
         * {@link #setOutcome(Outcome)} instead.
         */
        public short outcomeCode;
        public List<IMatcher.Extension> extensions;

        public MatcherParamsHelper.AuthenticatorMatcherType matcherType; /* Need this to check later */
        public String userId;

        /**
         * Returns the value of the {@link #outcomeCode} variable.
         *
         * @return The value of the {@link #outcomeCode} variable.
         */
        public Outcome getOutcome() {
            return Outcome.fromAsmStatusCode(outcomeCode);
        }

        /**
         * Sets the value of the {@link #outcomeCode} variable.
         *
         * @param outcomeCode the outcome to store.
         */
        public void setOutcome(Outcome outcomeCode) {
            this.outcomeCode = outcomeCode.getUafAsmStatusCode();
        }
    }

    /**
     * Utility response structure to reference Transaction Result.
     */
    public static class TCDisplayResponse {
        public byte[] transactionToken;
        /**
         * Outcome should not be modified directly. use {@link #getOutcome()} and
         * {@link #setOutcome(Outcome)} instead.
         */
        public Outcome outcome;

        /**
         * Returns the value of the {@link #outcome} variable.
         *
         * @return The value of the {@link #outcome} variable.
         */
        public Outcome getOutcome() {
            return outcome;
        }

        /**
         * Sets the value of the {@link #outcome} variable.
         *
         * @param outcomeCode the outcome to store.
         */
        public void setOutcome(Outcome outcomeCode) {
            this.outcome = outcomeCode;
        }
    }

    /**
     * Helper function to scan for the "oobdomain" extension and if present, add the "prompt"
     * extension. Remove the "oobdomain" extension from the list the has been processed.
     *
     * @param ext the extensions list
     * @param defaultExtPrompt format of the prompt text
     */
    public static void addOobPrompt(ExtensionList ext, String defaultExtPrompt) {
        if (ext.getExtension("dorrotro.oobdomain") != null) {
            if( ext.getExtension("dorrotro.prompt") == null) {
                final String oobText = new String(Base64.decode(ext.getExtension("dorrotro.oobdomain").data,
                        Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));

                ext.addExtension("dorrotro.prompt",
                        new String(Base64.encode(String.format(defaultExtPrompt, oobText)
                                .getBytes(Charsets.utf8Charset),
                                Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE), Charsets.utf8Charset),
                        false);
            }

            ext.removeExtension("dorrotro.oobdomain");
        }
    }

    /**
     * Specialized helper function for authenticating while taking into account the auth UI
     * interaction, and factoring that into the performance metrics for matcher results.
     *
     * @param appCtx      Global application context.
     * @param matcher     a reference to the {@link IMatcher}.
     * @param matchParams required parameters to perform Matching.
     * @param userVerification user verification method used for registrations
     * @return a reference to the {@link IMatcher.MatcherOutParams}
     * with the results of the matching operation.
     */
    public static IMatcher.MatcherOutParams authenticate(final Context appCtx, final IMatcher matcher,
                                                    final IMatcher.MatcherInParams matchParams, final EnumSet<UserVerification> userVerification) {
        final Tabulator tabulator = Tabulator.getInstance();

        final boolean systemInteraction;
        IMatcher.MatcherOutParams result;
        try {
            // Do not update method execution metrics if the user isn't interacting with the device
            if (userVerification != null && userVerification.size() == 1 &&
                    !userVerification.contains(UserVerification.USER_VERIFY_NONE)) {
                systemInteraction = true;
            } else {
                systemInteraction = false;
                tabulator.startTimer(UI_PROCESSING_TIME);
            }

            // Matching
            result = matcher.authenticate(matchParams);

            if (!systemInteraction) {
                if (IMatcher.RESULT.SUCCESS.equals(result.getMatchResult())) {
                    tabulator.updateMetricTime(appCtx, UI_PROCESSING_TIME);
                }
            }
        } finally {
            tabulator.endTimer(UI_PROCESSING_TIME);
        }
        return result;
    }

    /**
     * Helper function to check forward matcher extensions to higher level software when returning
     * from authenticate or enroll.
     *
     * @param match the match result
     */
    public static void checkMatchResult(IMatcher.MatcherOutParams match) {
        if (match == null) {
            throw new AsmException(Outcome.FAILURE);
        }
        final IMatcher.RESULT result = match.getMatchResult();
        if (result != IMatcher.RESULT.SUCCESS) {
            // Matcher extensions are attached to the exception so they reach the caller on
            // failure.
            if ((match.getExtensions() == null) || (match.getExtensions().isEmpty())) {
                throw new AsmException(IMatcher.RESULT.fromResult(result));
            } else {
                final List<Extension> exts = new ArrayList<>();
                for (final IMatcher.Extension ext : match.getExtensions()) {
                    exts.add(new Extension(ext.id, new String(ext.data, Charsets.utf8Charset), ext.fail_if_unknown));
                }
                throw new AsmException(IMatcher.RESULT.fromResult(result))
                        .setExtensions(exts);
            }
        }
    }

    /**
     * Deregister a key registration.
     * @param appID      appID in Deregister method.
     * @param keyID      keID to be deregistered.
     * @param inputExtensions ASM extensions to be forwarded to the AK.
     */
    public final ASMResponse deregisterKey(String appID, String keyID, List<Extension> inputExtensions) {
        final ASMResponse resp;

        try {
            resp = new ASMResponse();
            List<byte[]> keyHandles = null;

            if (!akInfo.generalInfo.isRoamingAuthenticator) {
                // Look for the record
                final ArrayList<String> keys = new ArrayList<>();
                keys.add(keyID);
                final String fcoID = Base64.encodeToString(callerId.get(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
                List<AuthenticatorDatabase.RegistrationRecord> records = database.getRegistrations(fcoID, appID, keys);

                if (records != null && !records.isEmpty()) {
                    keyHandles = new ArrayList<>();
                    for (final AuthenticatorDatabase.RegistrationRecord rec : records) {
                        keyHandles.add(Base64.decode(rec.keyHandle, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE));
                    }
                }

                Logger.i("AuthenticatorCore", "Delete registration for callerID: " + fcoID);
                // Remove the registration from the database
                database.removeRegistration(fcoID, appID, keyID);
            }

            final UafAKRequestParams akParam = new UafAKRequestParams();
            akParam.setAppID(akInfo.additionalInfo.expectAPPID || akInfo.generalInfo.isRoamingAuthenticator ?
                    appID.getBytes(Charsets.utf8Charset) : null)
                    .setKeyID(Base64.decode(keyID, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE))
                    .setKHAccessToken(akProcessor.getKHAccessToken(appID, callerId.get(),
                            akInfo.generalInfo.isRoamingAuthenticator,
                            getOrCreateAsmToken(), null))
                    .setAuthenticatorIndex((byte) akInfo.generalInfo.authenticatorIndex);

            // Key handles are passed only when the kernel requires them. They stay null for
            // roaming authenticators or when no record was found.
            if (this.authenticatorKernel.requiresKeyHandleForDereg()) {
                akParam.setKeyHandles(keyHandles);
            }

            // Command 13316 is the deregister request to the AK.
            akParam.setCmd((short) 13316);

            // Process ASM Extensions and attestation challenge
            final ExtensionList extensions = new ExtensionList(inputExtensions);
            // ASM does not have UI at this stage
            final Context context = mContext;
            extensionManager.start(extensions, null, ActivityProxy.createFromAppContext(context, false));

            if (!inputExtensions.isEmpty()) {
                final ArrayList<IMatcher.Extension> akExtensions = new ArrayList<>();

                for (final Extension ext : inputExtensions) {
                    final IMatcher.Extension extension = new IMatcher.Extension();
                    extension.fail_if_unknown = ext.fail_if_unknown;
                    extension.id = ext.id;
                    extension.data = ext.data.getBytes(Charsets.utf8Charset);
                    Logger.i("AuthenticatorCore", "Extension " + extension.id + " will be forwarded to AK");
                    akExtensions.add(extension);
                }

                if (!akExtensions.isEmpty()) {
                    akParam.setExtensions(akExtensions);
                }
            }

            resp.setOutcome(Outcome.SUCCESS);

            try {
                final UafAKResponseParams akResponse = akProcessor.processAK(akParam);
                if (akResponse.getOutcome() != Outcome.SUCCESS) {
                    throw new AsmException(akResponse.getOutcome(), "Dereg call to AK failed.");
                }
            } catch (AsmException e1) {
                throw new AsmException(e1.error(), "Deregister call to AK failed");
            }

            if (!database.hasRegistrations()) {
                if (!akInfo.generalInfo.isRoamingAuthenticator) {
                    database.storeAKConfig("");
                }
            }
        } catch (AsmException e) {
            throw new AsmException(e.error(), "Failed to delete registration");
        }
        return resp;
    }

    public boolean isClearAllLocalRegs(String appID) {
        // Clear all local registrations
        return AppUtils.computeUafFacetId(mContext, null).equals(appID);
    }

    /**
     * Checks if the user is enrolled with Authenticator or not
     * @return true if enrolled else false
     */
    public final boolean isUserEnrolled() {
        final boolean enrolled;
        switch (matcher.isUserEnrolled()) {
            case ENROLLED:
                enrolled = true;
                break;
            case NOT_ENROLLED:
                enrolled = false;
                break;
            case UNAVAILABLE:
                // When the matcher cannot report enrollment, any stored registration, or being a
                // roaming authenticator, counts as enrolled.
                enrolled = akInfo.generalInfo.isRoamingAuthenticator || database.hasRegistrations();
                break;
            default:
                throw new IllegalArgumentException();
        }

        return enrolled;
    }

    /**
     * Helper function to wait for a request to complete before the next request is acted upon.
     * Every call to this is expected to have a corresponding call to {@code semaphore.release()}.
     */
    public final void acquireLock() {
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as CANCELED, and the semaphore is not held
            // afterwards.
            throw new AsmException(Outcome.CANCELED, "The processing was interrupted", e);
        }
    }

    /**
     * Populate local UAFAKInfo fields for later use by U-Stack calls.
     * Including: icon, attachment hints, is user enrolled.
     */
    public final void populateAuthenticatorInfo() {
        akInfo.generalInfo.userVerification = UserVerification.getUafValue(descriptor.getUserVerification());
        akInfo.generalInfo.attachmentHint =
                IAuthenticatorKernel.AttachmentHint.getUafValue(this.authenticatorKernel.getAttachmentHint());
        akInfo.generalInfo.hasSettings = descriptor.hasSettings();
        akInfo.generalInfo.isUserEnrolled = isUserEnrolled();

        final Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), descriptor.getIcon());
        if (bitmap != null) {
            final ByteArrayOutputStream baos =  new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            final byte[] bitmapBytes= baos.toByteArray();
            akInfo.generalInfo.icon = "data:image/png;base64," +
                    Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
        } else {
            Logger.e("AuthenticatorCore", "Failed to find authenticator icon resource");
        }

        Logger.d("AuthenticatorCore", String.format("Authenticator info:\n%s", akInfo.generalInfo));
    }

    /**
     * Implementation required for AntiHammering.IEraseCallback
     * Deregisters all registrations of this authenticator.
     */
    @Override
    public void onErase() {
        // deregisterKey does not take the lock itself, so it is held here around the whole loop.
        acquireLock();
        try {
            final List<Extension> noExtensions = new ArrayList<>();
            final List<AuthenticatorDatabase.RegistrationRecord> records = database.getRegistrations();
            for (final AuthenticatorDatabase.RegistrationRecord rec : records) {
                deregisterKey(rec.appID, rec.keyID, noExtensions);
            }
        } finally {
            semaphore.release();
        }
    }
}
