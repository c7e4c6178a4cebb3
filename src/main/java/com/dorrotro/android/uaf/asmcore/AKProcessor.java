/*
 * Drives the authenticator kernel for the ASM. processAK puts side data (matcher input, key store
 * attestation challenge) into an EnumMap passed beside the command, calls the kernel, and copies
 * any X.509 chain the kernel leaves in that map into the response. The hashing helpers all use the
 * kernel's own digest method. getAKInfo runs GET_INFO and picks the entry for one AAID. The nested
 * classes carry the command, the answer, per-authenticator info and the kernel's persisted
 * counters.
 */
package com.dorrotro.android.uaf.asmcore;

import android.content.Context;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.GetRegistrationsOut;
import com.dorrotro.android.client.asm.core.MatcherParamsHelper;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.Outcome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The ASM's side of the authenticator kernel (AK): builds the AK commands (final challenge hash,
 * KHAccessToken, transaction confirmation token), runs them on the kernel and hands back its answer.
 */
public class AKProcessor {
    private final Context mContext;
    private final IAuthenticatorKernel mKernel;

    public AKProcessor(Context context, IAuthenticatorKernel kernel) {
        mContext = context;
        mKernel = kernel;
    }

    /** The AK's GetInfo entry for the AAID. */
    public AkAuthnrInfo getAKInfo(String aaid) {
        // GET_INFO is sent with every other field left at its default; any status other than
        // SUCCESS becomes an AsmException carrying that outcome.
        UafAKResponseParams response = processAK(new UafAKRequestParams().setCmd(TLVCommandEncoder.Commands.GET_INFO));
        if (response.getOutcome() != Outcome.SUCCESS)
            throw new AsmException(response.getOutcome(), "AK GetInfo failed");
        // Linear search by exact AAID string where the first match wins; with no match the method
        // throws rather than returning null.
        for (AkAuthnrInfo info : response.info.authenticators) {
            if (info.generalInfo.aaid.equals(aaid))
                return info;
        }
        throw new AsmException(Outcome.FAILURE, "AK has no authenticator " + aaid);
    }

    /** Runs the command on the kernel; a kernel error comes back as AsmException. */
    public UafAKResponseParams processAK(UafAKRequestParams request) {
        // The map works both ways: the kernel reads the entries put here, and processAK reads
        // KSATTESTATIONX509 back from it after the call.
        final Map<IAuthenticatorKernel.AKDataKeys, Object> data = new EnumMap<>(IAuthenticatorKernel.AKDataKeys.class);
        // Only non-null values are put, so the kernel sees a key only when the caller supplied
        // that value.
        if (request.matcherInParams != null)
            data.put(IAuthenticatorKernel.AKDataKeys.MATCHER_IN_PARAMS, request.matcherInParams);
        if (request.KSAttestationChallenge != null)
            data.put(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE, request.KSAttestationChallenge);
        // The kernel must return a UafAKResponseParams or null; any other subclass makes this cast
        // throw ClassCastException.
        UafAKResponseParams response = (UafAKResponseParams) mKernel.processRequest(request, data);
        // null means the kernel did not handle the command, reported as CMD_NOT_SUPPORTED with the
        // numeric cmd in the message.
        if (response == null)
            throw new AsmException(Outcome.CMD_NOT_SUPPORTED, "AK does not support command " + request.cmd);
        // The chain arrives through the data map, not the response, and must be a String or the
        // cast throws.
        Object chain = data.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONX509);
        if (chain != null)
            response.KSAttestationX509 = (String) chain;
        return response;
    }

    /** The hash of the UAF final challenge that the AK signs. */
    public byte[] prepareFinalChallenge(String finalChallenge) {
        // A null challenge gives null, so callers can pass an absent challenge straight through.
        if (finalChallenge == null)
            return null;
        return mKernel.getDigestMethod().digest(finalChallenge.getBytes(Charsets.utf8Charset));
    }

    /** KHAccessToken = hash(AppID | ASMToken | PersonaID | CallerID), the parts that are present. */
    public byte[] getKHAccessToken(String appID, byte[] callerID, boolean roaming, byte[] asmToken, byte[] personaID) {
        // Parts are joined in the order AppID, ASMToken, PersonaID, CallerID, with no separators
        // or lengths, and a null part is skipped; e.g. appID "a" with only callerID {1, 2} hashes
        // the bytes 61 01 02.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (appID != null) out.write(appID.getBytes(Charsets.utf8Charset));
            if (asmToken != null) out.write(asmToken);
            if (personaID != null) out.write(personaID);
            if (callerID != null) out.write(callerID);
        } catch (IOException e) {
            throw new AsmException(Outcome.FAILURE, "KHAccessToken", e);
        }
        return mKernel.getDigestMethod().digest(out.toByteArray());
    }

    /** The transaction confirmation token: type and hash(content) followed by the final challenge hash. */
    public byte[] prepareTCToken(byte[] content, byte[] finalChallenge) {
        try {
            // The token content is hash(content) followed by finalChallenge as passed; e.g. a
            // 32-byte digest and a 32-byte challenge give 64 bytes.
            byte[] hash = mKernel.getDigestMethod().digest(content);
            // Unlike prepareFinalChallenge, this needs a non-null finalChallenge, or a
            // NullPointerException is thrown.
            byte[] both = new byte[hash.length + finalChallenge.length];
            System.arraycopy(hash, 0, both, 0, hash.length);
            System.arraycopy(finalChallenge, 0, both, hash.length, finalChallenge.length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Two TLV entries are written back to back: the token-type tag holding the single byte
            // 1, then the content tag holding the joined bytes.
            out.write(new TLVCommandEncoder.TlvStream(TLVCommandEncoder.TAG_TC_TOKEN_TYPE).writeByte((byte) 1).toByteArray());
            out.write(new TLVCommandEncoder.TlvStream(TLVCommandEncoder.TAG_TC_TOKEN_CONTENT).writeTlvBytes(both).toByteArray());
            return out.toByteArray();
        } catch (IOException e) {
            throw new AsmException(Outcome.FAILURE, "TC token", e);
        }
    }

    public boolean postProcessAK() {
        return mKernel.postProcess();
    }

    /** A UAF AK command. */
    public static class UafAKRequestParams extends IAuthenticatorKernel.AKRequestParams {
        public short cmd;
        public byte authenticatorIndex;
        public byte[] appID;
        public List<byte[]> keyHandles;
        public byte[] KHAccessToken;
        public short attestationType;
        public byte[] finalChallenge;
        public byte[] keyID;
        public byte[] userName;
        public byte[] transaction;
        public byte[] userVerifyToken;
        public byte[] additionalAKArgument;
        public List<IMatcher.Extension> extensions;
        public byte[] transactionConfirmationToken;
        public byte[] aaid;
        public byte matcherVersion;
        /**
         * Starts as an empty list rather than null, unlike the other reference fields.
         */
        public List<byte[]> attestationCerts = new ArrayList<>();
        /**
         * processAK also copies this into the data map under KSATTESTATIONCHALLENGE when it is
         * non-null.
         */
        public byte[] KSAttestationChallenge;
        /**
         * processAK also passes this in the data map under MATCHER_IN_PARAMS when it is non-null.
         */
        public IMatcher.MatcherInParams matcherInParams;
        public IAuthenticatorDescriptor authenticatorDescriptor;
        public MatcherParamsHelper.AuthenticatorMatcherType matcherType;

        public UafAKRequestParams setCmd(short v) { cmd = v; return this; }
        public UafAKRequestParams setAuthenticatorIndex(byte v) { authenticatorIndex = v; return this; }
        public UafAKRequestParams setAppID(byte[] v) { appID = v; return this; }
        public UafAKRequestParams setKeyHandles(List<byte[]> v) { keyHandles = v; return this; }
        public UafAKRequestParams setKHAccessToken(byte[] v) { KHAccessToken = v; return this; }
        public UafAKRequestParams setAttestationType(short v) { attestationType = v; return this; }
        public UafAKRequestParams setFinalChallenge(byte[] v) { finalChallenge = v; return this; }
        public UafAKRequestParams setKeyID(byte[] v) { keyID = v; return this; }
        public UafAKRequestParams setUserName(byte[] v) { userName = v; return this; }
        public UafAKRequestParams setTransaction(byte[] v) { transaction = v; return this; }
        public UafAKRequestParams setUserVerifyToken(byte[] v) { userVerifyToken = v; return this; }
        public UafAKRequestParams setAdditionalAKArgument(byte[] v) { additionalAKArgument = v; return this; }
        public UafAKRequestParams setExtensions(List<IMatcher.Extension> v) { extensions = v; return this; }
        public UafAKRequestParams setTransactionConfirmationToken(byte[] v) { transactionConfirmationToken = v; return this; }
        public UafAKRequestParams setKSAttestationChallenge(byte[] v) { KSAttestationChallenge = v; return this; }
        public UafAKRequestParams setMatcherInParams(IMatcher.MatcherInParams v) { matcherInParams = v; return this; }
        public UafAKRequestParams setAuthenticatorDescriptor(IAuthenticatorDescriptor v) { authenticatorDescriptor = v; return this; }
        public UafAKRequestParams setMatcherType(MatcherParamsHelper.AuthenticatorMatcherType v) { matcherType = v; return this; }
    }

    /** The AK's answer; statusCode is a UAF authenticator command status. */
    public static class UafAKResponseParams extends IAuthenticatorKernel.AKResponseParams {
        /**
         * Defaults to the SUCCESS status code, so a kernel that never sets it reports success
         * through getOutcome.
         */
        public short statusCode = Outcome.SUCCESS.getUafCmdStatusCode();
        /**
         * Final and filled at construction, so kernels add to these lists rather than replace
         * them; getAKInfo finds an empty list, not null, when nothing was added.
         */
        public final Info info = new Info();
        public final List<GetRegistrationsOut.AppRegistration> appRegistrations = new ArrayList<>();
        public String assertion;
        public AuthenticatorDatabase.RegistrationRecord regToBeStored = new AuthenticatorDatabase.RegistrationRecord();
        public byte[] additionalAKInfoToBeStored;
        public final List<AuthenticatorCore.Username> usernames = new ArrayList<>();
        /**
         * processAK overwrites this when the kernel leaves a chain in the data map.
         */
        public String KSAttestationX509;

        public static class Info {
            public byte apiVersion;
            public final List<AkAuthnrInfo> authenticators = new ArrayList<>();
        }

        public Outcome getOutcome() {
            return Outcome.fromUafCmdStatusCode(statusCode);
        }
    }

    /** One authenticator of the AK: the ASM's AuthenticatorInfo plus what only the ASM needs. */
    public static class AkAuthnrInfo {
        public AuthenticatorInfo generalInfo = new AuthenticatorInfo();
        public AdditionalInfo additionalInfo = new AdditionalInfo();

        /**
         * Sets both lists to empty so a kernel can add versions and extension ids without null
         * checks.
         */
        public AkAuthnrInfo() {
            generalInfo.asmVersions = new ArrayList<>();
            generalInfo.supportedExtensionIDs = new ArrayList<>();
        }

        public static class AdditionalInfo {
            public boolean keyHandleStoredInside;
            public boolean builtinEnrollUI;
            public boolean builtinSettingUI;
            public boolean expectAPPID;
            public byte maxKeyHandle;
        }
    }

    /** The AK's persistent state (kept wrapped by the ASM): counters and matcher data. */
    public static class AkConfig {
        public int version;
        public int signCounter;
        public int regCounter;
        public int failCounter;
        public byte[] matcherData;
        public byte[] enrollId;
    }
}
