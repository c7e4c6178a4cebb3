/*
 * Implements a UAF authenticator kernel on top of an ICryptoLayer. processRequest checks request
 * extensions, then dispatches by command code to the GetInfo, Register, Sign or Deregister
 * handler. The constructor fixes the authenticator metadata in mAkUafInfo from the crypto layer's
 * label: the descriptor supplies AAID, matcher protection, user verification and transaction UI,
 * and the static mLabelParams table supplies key protection and algorithms. Register generates a
 * key, verifies the user by UVT or by the crypto layer's matcher, wraps a key handle and signs key
 * registration data. Sign selects key handles whose KHAccessToken matches the request and either
 * signs authentication data or returns usernames. Register and single-handle Sign read counters
 * from a wrapped AkConfig in additionalAKArgument and return the incremented, rewrapped config.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.util.Base64;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.api.UserVerification;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;
import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.core.AKDigestMethod;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher.Extension;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AkAuthnrInfo;
import com.dorrotro.android.uaf.asmcore.AKProcessor.AkConfig;
import com.dorrotro.android.uaf.asmcore.AKProcessor.UafAKRequestParams;
import com.dorrotro.android.uaf.asmcore.AKProcessor.UafAKResponseParams;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder.TagLength;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mCryptoLayer and mAkUafInfo are set once at construction and then read by every command; apart
 * from them the kernel keeps no per-request state, so counters live only in the wrapped AkConfig
 * passed in and out.
 */
public class KsUafAuthenticatorKernel implements IAuthenticatorKernel {

    /**
     * Reported as authenticatorIndex in GetInfo, which always describes exactly one authenticator.
     */
    public static final int DEFAULT_AUTHENTICATOR_INDEX = 0;

    private final static String TAG = KsUafAuthenticatorKernel.class.getSimpleName();
    /**
     * Set as info.apiVersion before any check, so it also appears in the failure response for an
     * unsupported algorithm.
     */
    private static final int AUTHENTICATOR_API_VERSION = 1;

    /**
     * Used by every command handler; Register, Sign and verifyTct cast it to KsUafCryptoLayer for
     * randSeed, hashData, randGen and statusCode, so those paths need that concrete type or the
     * cast throws ClassCastException.
     */
    protected final ICryptoLayer mCryptoLayer;
    /**
     * Filled by the constructor and read by processGetInfo and by the TLVCommandEncoder calls that
     * build the UVM extension, KRD and auth sign data.
     */
    protected final AkUafInfo mAkUafInfo = new AkUafInfo();

    /**
     * Immutable triple of key protection, authentication algorithm and public key encoding for one
     * crypto-layer label; the values used come from the mLabelParams table and are copied into
     * mAkUafInfo by the constructor.
     */
    public static class LabelParams {
        private final short mKeyProtection;
        private final short mAuthenticationAlgorithm;
        private final short mPubKeyAlgAndEncoding;

        /**
         * The getters are static and take the instance, so passing a null LabelParams throws
         * NullPointerException on the field access.
         */
        public static short getAuthenticationAlgorithm(LabelParams l) {
            return l.mAuthenticationAlgorithm;
        }

        public static short getKeyProtection(LabelParams l) {
            return l.mKeyProtection;
        }

        public LabelParams(short key_protection, short authentication_algorithm, short pubKeyAlgAndEncoding) {
            this.mKeyProtection = key_protection;
            this.mAuthenticationAlgorithm = authentication_algorithm;
            this.mPubKeyAlgAndEncoding = pubKeyAlgAndEncoding;
        }

        public static short getPubKeyAlgAndEncoding(LabelParams l) {
            return l.mPubKeyAlgAndEncoding;
        }
    }

    /**
     * Mutable holder of the metadata reported by GetInfo and embedded in assertions; final fields
     * are the same for every label, the others are set by the constructor or keep their defaults.
     */
    public static class AkUafInfo {
        //====================================================
        // UAFAuthnrMetadata part
        //====================================================
        // Keys
        public short authenticatorType = 0; // Flags
        /**
         * Copied unchanged into additionalInfo.maxKeyHandle by GetInfo.
         */
        public final byte maxKeyHandleNum = 16; // top limit
        public long userVerification; // Will be initialized at run-time
        public short keyProtection; // Will be initialized at run-time
        /**
         * GetInfo appends this value to attestationTypes.
         */
        public final short attestationType = 0x3E08;
        public final String assertionScheme = "UAFV1TLV"; // fixed
        // Matcher
        public short matcherProtection; // Will be initialized at run-time
        // Transaction Confirmation Display
        public short tcDisplay = 1; // default: TAG_UAFV1_TRANSACTION_CONFIRMATION_DISPLAY_ANY

        // if tcDisplay & TAG_UAFV1_TRANSACTION_CONFIRMATION_DISPLAY_PNG_IMAGE
        public String tcDisplayContentType = "text/plain";
        /**
         * While null, GetInfo adds no PNG characteristics; when set, each descriptor and its
         * palette are copied into the response.
         */
        public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics = null;
        // Algorithms
        public short authenticationAlgorithm;
        public short pubKeyAlgAndEncoding;

        public String aaid;
    }

    /**
     * mLabelParams is filled by the static initializer when the class loads, before any
     * constructor runs, so its place at the end of the class does not matter.
     */
    public KsUafAuthenticatorKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor) {
        mCryptoLayer = cryptoLayer;

        // 1. AAID
        String label = cryptoLayer.getLabel();
        // The same label selects the AAID here and the LabelParams below, so the AAID and the
        // algorithms reported together always come from one label.
        mAkUafInfo.aaid = descriptor.getAAIDInfo().get(label).aaid;

        // 2. Matcher protection
        mAkUafInfo.matcherProtection = descriptor.getMatcherProtection().getUafValue();

        // 3. User verification
        mAkUafInfo.userVerification = UserVerification.getUafValue(descriptor.getUserVerification());

        // 4. Keys and algorithms
        LabelParams lp = mLabelParams.get(label);
        // A label missing from mLabelParams gives a null lp, and the getter then throws
        // NullPointerException, so construction fails. For example NNL_KS_SFT_RSA_UAF gives key
        // protection 1, algorithm 8 and encoding 258.
        mAkUafInfo.keyProtection = LabelParams.getKeyProtection(lp);
        mAkUafInfo.authenticationAlgorithm = LabelParams.getAuthenticationAlgorithm(lp);
        mAkUafInfo.pubKeyAlgAndEncoding = LabelParams.getPubKeyAlgAndEncoding(lp);

        IAuthenticatorDescriptor.TransactionUI transactionUi = descriptor.getTransactionUIType();
        // Only TransactionUI.None turns the display off; every other value keeps the default of 1,
        // and GetInfo reports whichever value results.
        if (transactionUi.equals(IAuthenticatorDescriptor.TransactionUI.None))
            mAkUafInfo.tcDisplay = 0;
    }

    @Override
    public EnumSet<AttachmentHint> getAttachmentHint() {
        // The kernel always declares a single internal attachment.
        return EnumSet.of(AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    @Override
    public IAKDigestMethod getDigestMethod() {
        // A new AKDigestMethod is created on each call, so callers never share an instance.
        return new AKDigestMethod();
    }

    @Override
    public boolean postProcess() { return true; }

    @Override
    public boolean requiresKeyHandleForDereg() {
        // True because processDeregister unwraps and decodes each supplied handle to find the
        // private key to remove.
        return true;
    }

    @Override
    public AKResponseParams processRequest(AKRequestParams rp, Map<AKDataKeys, Object> dataMap) {

        // The cast requires UAF request params or throws ClassCastException, and the extension
        // check runs before dispatch, so a critical extension aborts every command, GetInfo
        // included.
        UafAKRequestParams uafRp = validateExtensions((UafAKRequestParams)rp);

        switch (uafRp.cmd) {
            case 13313: // GetInfo
                return processGetInfo();
            case 13316: // Deregister
                return processDeregister(uafRp, dataMap);
            case 13314: // Register
                return processRegister(uafRp, dataMap);
            case 13315: // Sign
                return processSign(uafRp, dataMap);
            default: {
                Logger.e(TAG, "Unsupported command " + uafRp.cmd);
                // Unknown command codes return null instead of throwing, so a null response means
                // the command was not recognized.
                return null;
            }
        }
    }


    /**
     * No extension is recognized here, so any extension with fail_if_unknown set throws
     * AsmException with FAILURE; non-critical ones are ignored, a null list passes, and the same
     * request object is returned.
     */
    private UafAKRequestParams validateExtensions(UafAKRequestParams rp) {
        if(rp.extensions != null){
            for (Extension e : rp.extensions){
                if(e.fail_if_unknown){
                    throw new AsmException(Outcome.FAILURE, "An unsupported critical extension has occurred.");
                }
            }
        }
        return rp;
    }


    /**
     * Returns AKProcessor.UafAKResponseParams object with the information about authenticators
     */
    private UafAKResponseParams processGetInfo() {

        UafAKResponseParams response = new UafAKResponseParams();
        // The status starts as FAILURE and becomes SUCCESS only at the end, so the early return
        // for an unsupported algorithm yields a response with apiVersion set but no authenticator
        // in the list.
        response.statusCode = Outcome.FAILURE.getUafCmdStatusCode();
        response.info.apiVersion = AUTHENTICATOR_API_VERSION;
		
    	AkAuthnrInfo authnr_info = new AkAuthnrInfo();
		// Two ASM versions are advertised, 1.0 and 1.1.
		authnr_info.generalInfo.asmVersions.add(new Version((short) 1, (short) 0));
		authnr_info.generalInfo.asmVersions.add(new Version((short) 1, (short) 1));
		authnr_info.generalInfo.authenticatorIndex = DEFAULT_AUTHENTICATOR_INDEX;
		authnr_info.generalInfo.aaid = mAkUafInfo.aaid;
		
		// Each bit of authenticatorType sets one boolean flag; for example 0x41 sets
		// isSecondFactorOnly (0x01) and isUserEnrolled (0x40). With the default of 0 this code
		// sets none of them.
		final short authnr_type = mAkUafInfo.authenticatorType;
		if ((authnr_type & 0x01) != 0) {
			authnr_info.generalInfo.isSecondFactorOnly = true;
		}
		if ((authnr_type & 0x02) != 0) {
			authnr_info.generalInfo.isRoamingAuthenticator = true;
		}
		if ((authnr_type & 0x04) != 0) {
			authnr_info.additionalInfo.keyHandleStoredInside = true;
		}
		if ((authnr_type & 0x08) != 0) {
			authnr_info.additionalInfo.builtinEnrollUI = true;
		}
		if ((authnr_type & 0x10) != 0) {
			authnr_info.additionalInfo.builtinSettingUI = true;
		}
		if ((authnr_type & 0x20) != 0) {
			authnr_info.additionalInfo.expectAPPID = true;
		}
		if ((authnr_type & 0x40) != 0) {
			authnr_info.generalInfo.isUserEnrolled = true;
		}

		authnr_info.additionalInfo.maxKeyHandle = mAkUafInfo.maxKeyHandleNum;
				
		authnr_info.generalInfo.userVerification = mAkUafInfo.userVerification;
		authnr_info.generalInfo.keyProtection = mAkUafInfo.keyProtection;
		authnr_info.generalInfo.matcherProtection = mAkUafInfo.matcherProtection;
		authnr_info.generalInfo.tcDisplay = mAkUafInfo.tcDisplay;
		authnr_info.generalInfo.authenticationAlgorithm = mAkUafInfo.authenticationAlgorithm;
		// Values above 8 are rejected; mLabelParams only uses 1 and 8, so every label in the table
		// passes.
		if (authnr_info.generalInfo.authenticationAlgorithm > 8) {
        	// supported algorithm?
            Logger.e(TAG, "Unsupported hash algorithm." );
            return response;
		}
		authnr_info.generalInfo.tcDisplayContentType = mAkUafInfo.tcDisplayContentType;

        final List<DisplayPNGCharacteristicsDescriptor> tcDPC = mAkUafInfo.tcDisplayPNGCharacteristics;
        if (null != tcDPC) {
            for (DisplayPNGCharacteristicsDescriptor dpc : tcDPC) {
                // Each descriptor and palette entry is rebuilt as a new object, so the response
                // shares no descriptor instances with mAkUafInfo.
                DisplayPNGCharacteristicsDescriptor src = new DisplayPNGCharacteristicsDescriptor(dpc.width, dpc.height,
                        dpc.bitDepth, dpc.colorType, dpc.compression, dpc.filter, dpc.interlace);
                if (null != dpc.plte) {
                    for (DisplayPNGCharacteristicsDescriptor.rgbPalletteEntry entry : dpc.plte)
                        src.addRGBPalletteEntry(
                                new DisplayPNGCharacteristicsDescriptor.rgbPalletteEntry(entry.r, entry.g, entry.b));
                }

                final AuthenticatorInfo gi = authnr_info.generalInfo;
                // The list is created on the first descriptor only, so an empty but non-null
                // source list leaves the field as it was.
                if (null == gi.tcDisplayPNGCharacteristics) {
                    gi.tcDisplayPNGCharacteristics = new ArrayList<>();
                }

                authnr_info.generalInfo.tcDisplayPNGCharacteristics.add(src);
            }
        }

        authnr_info.generalInfo.assertionScheme = mAkUafInfo.assertionScheme;
        // attestationTypes is created only when absent, then mAkUafInfo.attestationType is
        // appended.
        if (authnr_info.generalInfo.attestationTypes == null)
            authnr_info.generalInfo.attestationTypes = new ArrayList<Short>();
		authnr_info.generalInfo.attestationTypes.add(mAkUafInfo.attestationType);
		
		// Each GetInfo call adds exactly one authenticator entry.
		response.info.authenticators.add(authnr_info);

        response.statusCode = Outcome.SUCCESS.getUafCmdStatusCode();
        return response;
    }

    /**
     * Returns AKProcessor.UafAKResponseParams object with the response to DEREGISTER command
     */
    private UafAKResponseParams processDeregister(UafAKRequestParams rp, Map<AKDataKeys, Object> dataMap) {
        // A null keyHandles list is accepted and removes nothing. Handles are processed in order,
        // and an exception in any unwrap, decode or removal propagates, leaving keys removed by
        // earlier iterations removed.
        if (null != rp.keyHandles) {
            for (byte[] wrappedKeyHandle : rp.keyHandles) {
                byte[] keyHandle = mCryptoLayer.unwrapObject(wrappedKeyHandle);
                KeyHandle decodedKeyHandle = KeyHandle.decodeKeyHandle(keyHandle);
                mCryptoLayer.removeKey(decodedKeyHandle.mUAuthPriv);
            }
        }

        UafAKResponseParams response = new UafAKResponseParams();
        response.statusCode = Outcome.SUCCESS.getUafAsmStatusCode();
        return response;
    }

    /**
     * Returns AKProcessor.UafAKResponseParams object with the response to REGISTER command
     */
    private UafAKResponseParams processRegister(UafAKRequestParams rp, Map<AKDataKeys, Object> dataMap) {

        Signature userSignature = null;
        byte[] userID = null;

        // 1. Verify the UVT, if provided.
        if (rp.userVerifyToken != null && rp.userVerifyToken.length > 0) {
            // The token is checked before any key is generated, so an invalid UVT fails without
            // creating a key; it is verified again in step 3 to read the user ID.
            UVTHelper.verifyUVT(rp.userVerifyToken);
        }

        // 2. create UAuth.pub/priv key pair for the given APPID
        ((KsUafCryptoLayer)mCryptoLayer).randSeed(rp.finalChallenge);
        byte[] keyHandleObject = mCryptoLayer.generateKey(dataMap);
        if (keyHandleObject == null) {
            // A null result becomes AsmException with an outcome derived from the crypto layer's
            // statusCode; verifyUser, exportPublicKey and signData below follow the same pattern.
            throw new AsmException(Outcome.fromCalErrorCode(((KsUafCryptoLayer)mCryptoLayer).statusCode), "key generation failed");
        }
        ByteBuffer buf = ByteBuffer.wrap(keyHandleObject);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        // The object starts with a little-endian short L followed by L bytes; privKey is the first
        // L-1 of those bytes. For example prefix bytes 0x21 0x00 give L = 33 and a 32-byte privKey
        // from offsets 2 to 33.
        int privKeyLength = (int) buf.getShort() - 1;
        byte[] privKey = new byte[privKeyLength];
        buf.get(privKey, 0, privKeyLength);

        byte[] keyHandle = new byte[privKeyLength + 1];
        // Rewinding to 2 skips only the length prefix, so keyHandle is all L bytes and overlaps
        // privKey; in the example it is 33 bytes from offsets 2 to 34.
        buf.position(2);
        buf.get(keyHandle, 0, keyHandle.length);

        // 3. Verify user and obtain user ID
        if ((rp.userVerifyToken == null) || (rp.userVerifyToken.length == 0)) {
            Logger.i(TAG, "Register: UVT is not provided, verifying User with internal matcher." );

            // The matcher verifies the user for privKey; its user ID goes into the key handle and
            // its signature is passed to signData below.
            KSMatcherOutParams oap = (KSMatcherOutParams) mCryptoLayer.verifyUser(privKey, true, dataMap);
            if (oap == null) {
                throw new AsmException(Outcome.fromCalErrorCode(((KsUafCryptoLayer)mCryptoLayer).statusCode), "User verification failed");
            }
            userID = oap.getUserID();
            userSignature = oap.getSignature();
        } else {
            // With a UVT the user ID comes from the token and userSignature stays null.
            userID = UVTHelper.verifyUVT(rp.userVerifyToken).getUserID();
        }

        Logger.i(TAG, "Register: User is successfully verified. Generating UAF REG assertion." );


        UafAKResponseParams response = new UafAKResponseParams();

        // Step 4. Create signature
        KeyHandle kh = new KeyHandle(rp.KHAccessToken, keyHandle, false, rp.userName, userID, null);

        byte[] wrappedKeyHandle = kh.encodeKeyHandle();
        byte[] clientKeyHandle = mCryptoLayer.wrapObject(wrappedKeyHandle);
        // keyID is the hash of the wrapped handle, not of the raw one; both values are returned
        // Base64-encoded in regToBeStored.
        byte[] keyID = ((KsUafCryptoLayer)mCryptoLayer).hashData(clientKeyHandle);

        // Step 4.2 counters
        AkConfig akc = new AkConfig();
        // Counters continue from the unwrapped AkConfig when additionalAKArgument is present,
        // otherwise from a fresh AkConfig.
        if (rp.additionalAKArgument != null && rp.additionalAKArgument.length > 0) {
            final byte[] akcData = mCryptoLayer.unwrapObject(rp.additionalAKArgument);
            akc = TLVCommandEncoder.parseAkConfig(akcData);
        }

        // Registration increments both counters, while processSign increments only signCounter.
        akc.regCounter++;
        akc.signCounter++;
        // Step 4.3 encode public key
        byte[] pubKey = mCryptoLayer.exportPublicKey(privKey);
        if (pubKey == null) {
            throw new AsmException(Outcome.fromCalErrorCode(((KsUafCryptoLayer)mCryptoLayer).statusCode), "exporting public key failed");
        }


        byte[] uvmExtTlv = TLVCommandEncoder.createUvmExtensionTlv(mAkUafInfo);
        byte[] combinedExtensionTlv = uvmExtTlv;

        // The UVM extension always comes first and extension bytes from dataMap are appended after
        // it; a 10-byte UVM TLV and a 6-byte client TLV give 16 bytes with the UVM bytes at
        // offsets 0 to 9.
        if (dataMap.containsKey(AKDataKeys.RESPONSE_EXTENSIONS)) {
            byte[] clientExtensionTlv = (byte[])dataMap.get(AKDataKeys.RESPONSE_EXTENSIONS);
            combinedExtensionTlv = concatByteArrays(uvmExtTlv, clientExtensionTlv);
        }
        // The KRD combines request fields, metadata, updated counters, keyID, public key and
        // extensions; the same bytes are signed and then embedded in the assertion.
        byte[] elkKeyHandleKrd = TLVCommandEncoder.createKrd(rp, mAkUafInfo, akc, keyID, pubKey, combinedExtensionTlv);

        // Step 4.5 sign
        byte[] sig = mCryptoLayer.signData(privKey, elkKeyHandleKrd, dataMap, userSignature);
        if (sig == null) {
            throw new AsmException(Outcome.fromCalErrorCode(((KsUafCryptoLayer)mCryptoLayer).statusCode), "Signing Data failed");
        }

        // Step 5. Create Registration Assertion
        response.assertion = TLVCommandEncoder.createRegAssertion(elkKeyHandleKrd, sig);
        response.regToBeStored.keyID = Base64.encodeToString(keyID, 11);
        response.regToBeStored.keyHandle = Base64.encodeToString(clientKeyHandle, 11);
        // The incremented counters are encoded and wrapped; when this value comes back as
        // additionalAKArgument it is unwrapped and parsed, which is how counters carry over
        // between commands.
        response.additionalAKInfoToBeStored = mCryptoLayer.wrapObject(TLVCommandEncoder.encodeAkConfig(akc));
        return response;
    }

    /**
     * Sums all lengths first, then copies each array in argument order; {1,2} and {3} give
     * {1,2,3}. A null argument throws NullPointerException on its length.
     */
    private byte[] concatByteArrays(byte[]... arrays) {
        int totalLength = 0;
        for (byte[] array : arrays) {
            totalLength += array.length;
        }
        byte[] result = new byte[totalLength];
        int currentPos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, currentPos, array.length);
            currentPos += array.length;
        }
        return result;
    }

    /**
     * Handles the SIGN command. Only key handles whose KHAccessToken matches the request's are
     * used. With a single such key handle the user is verified (unless a UVT was provided), the
     * sign counter is updated and an authentication assertion is created. With more than one only
     * the list of usernames and their key handles is returned.
     */
    private UafAKResponseParams processSign(UafAKRequestParams rp, Map<AKDataKeys, Object> dataMap) {
        UafAKResponseParams response = new UafAKResponseParams();
        // randSeed runs before the handle loop and before randGen below, in the same order as in
        // processRegister.
        final byte[] fcHash = rp.finalChallenge;
        ((KsUafCryptoLayer)mCryptoLayer).randSeed(fcHash);

        // Step 0. Check if uvt is valid.
        if (rp.userVerifyToken != null && rp.userVerifyToken.length > 0) {
            // The UVT is checked before any handle is unwrapped; in the single-handle branch its
            // presence also skips the matcher.
            UVTHelper.verifyUVT(rp.userVerifyToken);
        }


        List<KeyHandle> validKeyHandlesFromApp = new ArrayList<>();
        List<byte[]> validWrappedKeyHandles = new ArrayList<>();
        byte[] hKeyHandleRpAuthData = null;
        // keyHandles must not be null here, unlike in deregister; any handle that fails to unwrap
        // or decode aborts the whole command instead of being skipped. A handle whose stored
        // KHAccessToken differs from the request's belongs to another caller or AppID and is
        // skipped.
        for (byte[] wrappedKeyHandle : rp.keyHandles) {

            byte[] keyHandleData = mCryptoLayer.unwrapObject(wrappedKeyHandle);
            final KeyHandle kh = KeyHandle.decodeKeyHandle(keyHandleData);
            if (!Arrays.equals(kh.mKHAccessToken, rp.KHAccessToken)) {
                continue;
            }
            validKeyHandlesFromApp.add(kh);
            validWrappedKeyHandles.add(wrappedKeyHandle);
            // Only the hash of the last valid wrapped handle is kept; it is used just when exactly
            // one handle is valid, so it then belongs to that handle.
            hKeyHandleRpAuthData = ((KsUafCryptoLayer)mCryptoLayer).hashData(wrappedKeyHandle);
        }

        // At least one valid key handle is required. User verification and signing happen only for a single one.
        if (validKeyHandlesFromApp.isEmpty()) {
            // ACCESS_DENIED covers both an empty keyHandles list and one where no handle carries
            // the request's KHAccessToken.
            throw new AsmException(Outcome.ACCESS_DENIED, "No valid key handle provided");

        } else if (validKeyHandlesFromApp.size() == 1) {
            Signature userSignature = null;
            // Step 1. Verify User. If Verification failed, throw exception.
            final KeyHandle kh = validKeyHandlesFromApp.get(0);
            if (rp.userVerifyToken == null || rp.userVerifyToken.length == 0) {
                Logger.i(TAG, "Register: UVT is not provided, verifying User with internal matcher." );

                // Only the matcher's signature is used here, passed to signData; with a UVT
                // userSignature stays null.
                KSMatcherOutParams oap = (KSMatcherOutParams) mCryptoLayer.verifyUser(kh.mUAuthPriv, false, dataMap);

                if (oap == null) {
                    throw new AsmException(Outcome.fromCalErrorCode(((KsUafCryptoLayer)mCryptoLayer).statusCode), "verifyUser failed");
                }
                userSignature = oap.getSignature();
            }

            // Step2. create final digest (signed data) for AUTH message:
            // FC Hash AAID Hash(KeyHandle) and AuthSignData
            AkConfig akc = new AkConfig();
            // As in registration, counters come from the unwrapped AkConfig or a fresh one, but
            // only signCounter is incremented.
            if (rp.additionalAKArgument != null && rp.additionalAKArgument.length > 0) {
                final byte[] akcData = mCryptoLayer.unwrapObject(rp.additionalAKArgument);
                akc = TLVCommandEncoder.parseAkConfig(akcData);
            }
            akc.signCounter++;

            byte[] uvmExtTlv = TLVCommandEncoder.createUvmExtensionTlv(mAkUafInfo);
            byte[] combinedExtensionTlv = uvmExtTlv;
            if (dataMap.containsKey(AKDataKeys.RESPONSE_EXTENSIONS)) {
                byte[] clientExtensionTlv = (byte[])dataMap.get( AKDataKeys.RESPONSE_EXTENSIONS);
                combinedExtensionTlv = concatByteArrays(uvmExtTlv, clientExtensionTlv);
            }
            // A new 32-byte buffer is passed to randGen, and its result becomes the random value
            // in the auth sign data.
            byte[] rand = ((KsUafCryptoLayer)mCryptoLayer).randGen(new byte[32]);

            byte[] transactionHash = null;
            // Transaction confirmation is enforced only when transaction content is present; then
            // verifyTct must succeed and its hash is signed, otherwise transactionHash stays null.
            if (rp.transaction != null && rp.transaction.length > 0) {
                transactionHash = verifyTct(rp.transaction, rp.transactionConfirmationToken, rp.finalChallenge);
            }

            // hKeyHandleRpAuthData here is the hash of the single valid wrapped handle, set in the
            // loop above.
            byte[] elkAuthDigest = TLVCommandEncoder.createAuthSignData(rp, mAkUafInfo, akc, hKeyHandleRpAuthData, rand, transactionHash, combinedExtensionTlv);
            byte[] sig = mCryptoLayer.signData(validKeyHandlesFromApp.get(0).mUAuthPriv, elkAuthDigest, dataMap, userSignature);
            if (sig == null) {
                throw new AsmException(Outcome.fromCalErrorCode(((KsUafCryptoLayer)mCryptoLayer).statusCode), "Signing Data failed");
            }
            // Updated counters are returned only in this branch; the username branch leaves them
            // untouched.
            response.additionalAKInfoToBeStored = mCryptoLayer.wrapObject(TLVCommandEncoder.encodeAkConfig(akc));
            // Step 4. Create Authentication Assertion
            response.assertion = TLVCommandEncoder.createSignAsertion(elkAuthDigest, sig);
        } else { // If more than one valid key handle is provided, return the usernames with their key handles.
            // Index i of the decoded list matches index i of validWrappedKeyHandles because every
            // valid handle was added to both in order above, so both lists have the same size.
            for (int keyIndex = 0; keyIndex < validWrappedKeyHandles.size(); keyIndex++) {
                // Each username is decoded by new String with the platform default charset and
                // paired with its wrapped handle in Base64.
                response.usernames.add(new AuthenticatorCore.Username(new String(validKeyHandlesFromApp.get(keyIndex).mUsername), Base64.encodeToString(validWrappedKeyHandles.get(keyIndex), 11), 0L));
            }
        }
        return response;
    }


    // transaction
    private byte[] verifyTct(byte[] txPayload, byte[] transactionConfirmationToken, byte[] finalChallenge) {
        // A missing or empty token is rejected before hashing, since a transaction cannot be
        // confirmed without one.
        if (transactionConfirmationToken == null || transactionConfirmationToken.length == 0) {
            throw new AsmException(Outcome.ACCESS_DENIED, "Empty Transaction confirmation token");
        }
        byte[] txHash = ((KsUafCryptoLayer)mCryptoLayer).hashData(txPayload);
        ByteBuffer buf = ByteBuffer.wrap(transactionConfirmationToken);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        byte[] content = null;
        // The token is read as little-endian TLV entries until the buffer is empty; a negative
        // length or any other tag throws PROTOCOL_ERROR. Tag 10485 consumes one byte, tag 10486
        // supplies content of the given length, and if 10486 repeats the last one wins.
        while (buf.hasRemaining()) {
            TagLength tl = TLVCommandEncoder.readTagAndLength(buf);
            if (tl.length < 0) {
                throw new AsmException(Outcome.PROTOCOL_ERROR, "Invalid TLV structure in TCT");
            }

            switch (tl.tag) {
                case 10485:
                    buf.get();
                    break;
                case 10486:
                    content = new byte[tl.length];
                    buf.get(content);
                    break;
                default:
                    throw new AsmException(Outcome.PROTOCOL_ERROR, "Uncnown tag in TC token");

            }
        }

        // content must be the transaction hash followed by the final challenge; if hashData
        // returns 32 bytes and the challenge is 32 bytes, content must be 64 bytes with the hash
        // in bytes 0 to 31 and the challenge in 32 to 63.
        if (content == null || content.length != txHash.length + finalChallenge.length) {
            throw new AsmException(Outcome.ACCESS_DENIED, "TCT content is empty or has invalid lengh ");
        }
        byte[] contenTxHashPart = Arrays.copyOf(content, txHash.length);
        byte[] contentFinalChallenge = Arrays.copyOfRange(content, txHash.length, content.length);
        if (!Arrays.equals(contenTxHashPart, txHash) || !Arrays.equals(contentFinalChallenge, finalChallenge)) {
            throw new AsmException(Outcome.ACCESS_DENIED, "TCT validation failed");
        }
        // The returned hash is what processSign places in the auth sign data.
        return txHash;
    }

    // key protection, authentication algorithm and public key encoding per label
    private static final Map<String, LabelParams> mLabelParams = new HashMap<String, LabelParams>();
    static {
        // Filled once at class load and only read afterwards. NNL_KS_SFT_UAF and NNL_KS_WATCH_UAF
        // have identical parameters and differ only in the AAID the descriptor gives for each
        // label.
        mLabelParams.put("NNL_KS_UAF",          new LabelParams((short) 6, (short) 1, (short) 256));
        mLabelParams.put("NNL_KS_SFT_UAF",      new LabelParams((short) 1, (short) 1, (short) 256));
        mLabelParams.put("NNL_KS_SFT_RSA_UAF",  new LabelParams((short) 1, (short) 8, (short) 258));
        mLabelParams.put("NNL_KS_RSA_UAF",      new LabelParams((short) 6, (short) 8, (short) 258));
        mLabelParams.put("NNL_KS_SE_UAF",       new LabelParams((short) 2, (short) 1, (short) 256));
        mLabelParams.put("NNL_KS_SE_RSA_UAF",   new LabelParams((short) 2, (short) 8, (short) 258));
        mLabelParams.put("NNL_KS_WATCH_UAF",    new LabelParams((short) 1, (short) 1, (short) 256));
    }

}
