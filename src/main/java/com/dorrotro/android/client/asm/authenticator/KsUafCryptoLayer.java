/*
 * Implements a UAF crypto layer on top of the Android keystore helpers in KSUtils, covering key
 * generation, signing, user verification through a matcher, public key export, hashing, random
 * bytes and object wrapping. Most failures do not throw: the method returns null and leaves an
 * error code in the public statusCode field, which the caller reads after each call. In
 * fingerprint mode, verifyUser can prepare a Signature for the key and pass it to the matcher
 * inside the matcher parameters, and signData accepts an already prepared Signature. One
 * SecureRandom is shared by all instances, and every access to it is guarded by the class lock.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;
import android.security.keystore.UserNotAuthenticatedException;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.core.uaf.AuthenticatorCore;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.util.Map;

public class KsUafCryptoLayer  implements ICryptoLayer{
    private static final String  TAG = KsUafCryptoLayer.class.getSimpleName();
    /**
     * Shared by all instances and created lazily by the first constructor; randGen and randSeed
     * lock on the same class object.
     */
    private static SecureRandom     secureRandom;

    /**
     * Result code of the last operation, written by every operation except getInfo, hashData, the
     * random helpers and the wrap helpers.
     */
    public int statusCode = 0;
    private final KsLabel mLabel;
    private final Context mContext;
    private final IMatcher mMatcher;
    private final KSUtils.AkMode mAkMode;

    @SuppressWarnings("unused")
    public KsUafCryptoLayer(Context context, IMatcher matcher, KSUtils.AkMode akMode, IAuthenticatorDescriptor.AAIDInfo aaidInfo)
    {
        mContext = context;
        mMatcher = matcher;
        mAkMode = akMode;
        mLabel = KsLabel.byName(aaidInfo.label);

        // The class lock ensures that concurrent constructors create only one SecureRandom.
        synchronized (KsUafCryptoLayer.class) {
            if (secureRandom == null) {
                 // On Android O and later the provider helper is tried first, and a missing
                 // algorithm or provider falls back to a default SecureRandom.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        secureRandom = CryptoProviderHelper.getSecureRandomInstance();
                    } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                        Logger.e(TAG, "Error during getting the SecureRandom instance. The old mechanism will be used", e);
                        secureRandom = new SecureRandom();
                    }
                 } else {
                    secureRandom = new SecureRandom();
                 }
            }
        }
        // The label check runs after the shared random is set up, so an unsupported label throws
        // IllegalArgumentException but the random remains initialized for later instances.
        if(!mLabel.isSupported(mContext))
            throw new IllegalArgumentException("Unsupported label " + aaidInfo.label);
    }

    public byte getInfo()
    {
        Logger.i(TAG, "Selected algorithm type is: " + getLabel());
        return mLabel.getAlg().getCalId();
    }

    @Override
    public String getLabel()
    {
        return mLabel.name();
    }


    @Override
    @SuppressLint("MissingPermission")
    @TargetApi(28)
    public byte[] generateKey(Map<IAuthenticatorKernel.AKDataKeys, Object> param)
    {
        byte[] result = null;
        // Before Android O in fingerprint mode, a fingerprint authentication is started and
        // cancelled at once before generating the key; a SecurityException is only logged and key
        // generation continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && mAkMode == KSUtils.AkMode.FP)
        {
            try {
              FingerprintManager mFingerprintManager = mContext.getSystemService(FingerprintManager.class);
              CancellationSignal cancelFPSignal = new CancellationSignal();
              mFingerprintManager.authenticate(null, cancelFPSignal, 0, new FingerprintManager.AuthenticationCallback() {}, null);
              cancelFPSignal.cancel();
            } catch (SecurityException se)
            {
              Logger.e(TAG, "mFingerprintManager.authenticate failed with an exception", se);
            }
        }
        try
        {
            Logger.i(TAG, "Begin key generation");
            // The challenge may be absent, in which case null is passed to key generation.
            byte[] challenge = (byte[]) param.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE);
            // There are at most two attempts. The second runs only when the first throws a
            // ProviderException whose message contains "attestation", and it is then retried with
            // a null challenge.
            for (int attempts = 0; attempts < 2 ; attempts++) {
                try {
                    int bindingType = 0;
                    // bindingType stays 0 unless the caller supplies AUTH_VALIDITY_DURATION; the
                    // unboxing cast requires that value to be an Integer.
                    if(param.containsKey(IAuthenticatorKernel.AKDataKeys.AUTH_VALIDITY_DURATION)) {
                        bindingType = (int) param.get(IAuthenticatorKernel.AKDataKeys.AUTH_VALIDITY_DURATION);
                    }
                    String fqn = KSUtils.generateKeyStoreKeyPair(mContext,
                            mLabel, mAkMode, challenge, bindingType);
                    // A null key name leaves result null, which ends the loop and is reported as
                    // FAILURE below.
                    result = fqn != null ? fqn.getBytes(Charsets.utf8Charset) : null;
                    break;
                } catch (ProviderException e) {
                    // An unavailable StrongBox is only logged and ends the loop without a retry,
                    // so it is reported as a generic failure.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && e instanceof StrongBoxUnavailableException)
                    {
                        Logger.w(TAG, "StrongBox KeyMaster is not available", e);
                    } else {
                        Logger.e(TAG, "Problem during key generation", e);
                        // Quirky: retry without a challenge if the failure is due to an attestation problem.
                        if(e.getMessage().contains("attestation")) {
                            Logger.e(TAG, "Do key generation without attestation");
                            challenge = null;
                            continue;
                        }
                    }
                    break;
                }
            }
            if(result == null) {
                statusCode = Outcome.FAILURE.getCalErrorCode();
                Logger.e(TAG, "Key generation failed");
                return null;
            }
            /* Little-endian length (key name length + 1), the key name and a trailing zero byte */
            final ByteBuffer buffer = ByteBuffer.allocate(result.length + 3);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            // For a 10-byte key name the buffer holds 13 bytes: the length 11 as bytes 0x0B 0x00,
            // then the 10 name bytes, then one final byte that stays zero from allocation.
            buffer.putShort((short) (result.length+1));
            buffer.put(result);
            statusCode = Outcome.SUCCESS.getCalErrorCode();
            Logger.i(TAG, "End key generation");
            return buffer.array();
        }catch(AsmException exception)
        {
            // An AsmException raised by KSUtils carries its own outcome, which becomes the status,
            // and null is returned.
            statusCode = exception.error().getCalErrorCode();
        }
        return null;
    }

    @Override
    public void removeKey(byte[] key)
    {
        Logger.i(TAG, "Removing the key from the CryptoProvider store");
        // The key handle is the keystore key name in UTF-8; the status is reset to 0 whatever the
        // removal did.
        KSUtils.removeKey(new String(key, Charsets.utf8Charset));
        statusCode = 0;
    }

    @Override
    public byte[] signData(byte[] keyHandle, byte[] data, Map<IAuthenticatorKernel.AKDataKeys, Object> param, Signature sig)
    {
        // Success is set first, so every return path that does not set a failure reports success.
        // This includes the size query with null data, which returns a zero-filled array as long
        // as the algorithm's signature size.
        statusCode = Outcome.SUCCESS.getCalErrorCode();
        // during 'Get the size of the signature' command data is null
        if(data == null)
            return ByteBuffer.allocate(mLabel.getAlg().getSignatureSize()).array();
        Logger.i(TAG, "Begin Sign command");
        final byte[] signature;

        // keyHandle and keyname are the same in case of KeyStore CryptoLayer
        if(keyHandle == null)
        {
            Logger.e(TAG, "No key handle for signing");
            statusCode = Outcome.FAILURE.getCalErrorCode();
            return null;
        }
        final String keyName = new String(keyHandle, Charsets.utf8Charset);
        try {
            // A Signature supplied by the caller is used as given; otherwise one is initialized
            // for the key named by the handle.
            if (sig == null) {
                sig = KSUtils.initSignature(mLabel, keyName);
            }
            signature = KSUtils.signData(sig, mLabel, data);
            if (signature == null) {
                Logger.e(TAG, "Data Signing call to KeyStoreCallback failed");
                statusCode = Outcome.FAILURE.getCalErrorCode();
                return null;
            }
        }
        catch(UnrecoverableEntryException e)
        {
            // A key entry that can no longer be recovered is reported as permanently gone.
            statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            return null;
        }
        catch(InvalidKeyException e)
        {
            Logger.w(TAG, "Signing has failed", e);
            // Key problems default to CMD_NOT_SUPPORTED, which is raised to
            // KEY_DISAPPEARED_PERMANENTLY when the key was permanently invalidated.
            statusCode = Outcome.CMD_NOT_SUPPORTED.getCalErrorCode();
            if ( e instanceof KeyPermanentlyInvalidatedException)
            {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            }
            return null;
        }
        catch (IllegalArgumentException e) {
            /* The key handle does not name a usable key */
            Logger.e(TAG, "Data Signing call to KeyStoreCallback failed. Invalid KeyHandle");
            statusCode = Outcome.CMD_NOT_SUPPORTED.getCalErrorCode();
            return null;
        }
        // When the request carries an attestation challenge, the key's attestation chain is put
        // back into the same map under KSATTESTATIONX509 for the caller.
        if (param.get(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONCHALLENGE) != null) {
            param.put(IAuthenticatorKernel.AKDataKeys.KSATTESTATIONX509, KSUtils.getAttestationChain(keyName));
        }

        Logger.i(TAG, "Sign Command completed");
        //statusCode has already been set to success earlier
        return signature;
    }

    @Override
    public ICryptoLayer.OutParams verifyUser(byte[] key, boolean isRegistration, Map<IAuthenticatorKernel.AKDataKeys, Object> param)
    {
        Logger.i(TAG, "Begin verifyUser command");
        try
        {
            // The silent flag defaults to false, and a supplied value must be a Boolean.
            boolean silently = false;
            if (param.containsKey(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY))
                silently = (boolean) param.get(IAuthenticatorKernel.AKDataKeys.AUTH_FP_SILENTLY);

            Signature sig = null;
            ICryptoLayer.OutParams result = null;
            // Fingerprint mode without the silent flag needs a key handle and prepares a Signature
            // for it. UserNotAuthenticatedException is tolerated and leaves sig null, while any
            // other InvalidKeyException is rethrown to the outer handler.
            if (mAkMode == KSUtils.AkMode.FP && !silently) {
                if (key == null) {
                    throw new AsmException(Outcome.PARAMS_INVALID, "No key handle for signing");
                }

                try {
                    sig = KSUtils.initSignature(mLabel, new String(key, Charsets.utf8Charset));
                } catch (InvalidKeyException e) {
                    if (!(e instanceof UserNotAuthenticatedException)) {
                        throw e;
                    }
                }
            }
            // Fingerprint mode with the silent flag skips the matcher and builds a success result
            // directly; every other case runs the matcher.
            if (mAkMode == KSUtils.AkMode.FP && silently) {
                result = new KSMatcherOutParams.KSMatcherOutParamsBuilder().setMatchResult(IMatcher.RESULT.SUCCESS).createKSMatcherOutParams(mContext);
            } else
                result = performMatcherOperation(sig, isRegistration, param);
            statusCode = Outcome.SUCCESS.getCalErrorCode();
            Logger.i(TAG, "End verifyUser command");
            return result;
        }
        catch(InvalidKeyException e)
        {
            Logger.w(TAG, "verifyUser has failed", e);
            statusCode = Outcome.FAILURE.getCalErrorCode();
            // This uses the same invalidation mapping as signData, but the default is FAILURE
            // rather than CMD_NOT_SUPPORTED.
            if ( e instanceof KeyPermanentlyInvalidatedException)
            {
                statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
            }
        }
        catch (AsmException e)
        {
            // A cancellation by the user or the system is logged at info level, yet its outcome
            // code still becomes the status.
            if ( e.error() == Outcome.CANCELED || e.error() == Outcome.SYSTEM_CANCELED)
                Logger.i(TAG, "verifyUser has been canceled by user or system");
            else
                Logger.e(TAG, "verifyUser has failed", e);
            statusCode = e.error().getCalErrorCode();
        }
        catch(UnrecoverableEntryException e)
        {
            Logger.e(TAG, "verifyUser has failed", e);
            statusCode = Outcome.KEY_DISAPPEARED_PERMANENTLY.getCalErrorCode();
        }
        // Every failure path ends here with null; the reason is available only through statusCode.
        return null;
    }

    @Override
    public byte[] exportPublicKey(byte[] key)
    {
        Logger.i(TAG, "Export public key");
        // The status uses raw values here, 0 when a key is returned and 1 when the export yields
        // null.
        statusCode = 0;
        byte[] result = KSUtils.exportPublicKey(key);
        if(result == null)
        {
            statusCode = 1;
        }
        Logger.i(TAG, "Key export completed");
        return result;
    }

    public byte[] hashData(byte[] data)
    {
        final MessageDigest digest;
        try {
            // If SHA-256 is unavailable, an empty array is returned rather than null, and no
            // status is set.
            digest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            Logger.i(TAG, "SHA-256 algorithm does not support");
            return new byte[0];
        }

        digest.update(data);
        return digest.digest();
    }

    public byte[] randGen(byte[] data)
    {
        // The caller's array is filled in place and the same array is returned.
        synchronized (KsUafCryptoLayer.class) {
            secureRandom.nextBytes(data);
            return data;
        }
    }

    public void randSeed(byte[] data)
    {
        synchronized (KsUafCryptoLayer.class) {
            // Java's SecureRandom.setSeed adds to the existing seed rather than replacing it.
            secureRandom.setSeed(data);
        }
    }

    private ICryptoLayer.OutParams performMatcherOperation(Signature sig, boolean isRegistration, Map<IAuthenticatorKernel.AKDataKeys, Object> param)
    {
        // Each check here throws AsmException, which verifyUser catches and converts into
        // statusCode.
        if(param == null) {
            throw new AsmException(Outcome.FAILURE, "Additional parameters for the request is null.");
        }

        if(mMatcher == null) {
            throw new AsmException(Outcome.FAILURE, "Matcher object is null.");
        }

        IMatcher.MatcherInParams matcherInParams = null;
        try {
            // In that case there is no other way as cast an object to a derived type
            matcherInParams = (IMatcher.MatcherInParams) param.get(IAuthenticatorKernel.AKDataKeys.MATCHER_IN_PARAMS);
            if(matcherInParams == null) {
                throw new AsmException(Outcome.FAILURE, "MatcherInParams is null.");
            }
        } catch (ClassCastException e) {
            throw new AsmException(Outcome.FAILURE, "MatcherInParams class is incorrect.", e);
        }

        if(mAkMode == KSUtils.AkMode.FP) {
            // In fingerprint mode the caller's fields are copied into a KSMatcherInParams that
            // also carries the prepared Signature; in other modes the caller's parameters reach
            // the matcher unchanged.
            matcherInParams = new KSMatcherInParams().setCustomUI(matcherInParams.getCustomUI()).setAntihammeringCallback(matcherInParams.getAntiHammeringCallback()).setFinalChallenge(matcherInParams.getFinalChallenge()).setTransText(matcherInParams.getTransText()).setSignatureObject(sig).setCallerActivity(matcherInParams.getCallerActivityProxy()).setExtensions(matcherInParams.getExtensions()).setDbExtensions(matcherInParams.getDbExtensions());
        }

        ICryptoLayer.OutParams ksparam = null;
        if(isRegistration) {
            // Registration calls the matcher directly, while authentication goes through
            // AuthenticatorCore.authenticate with null as the last argument.
            ksparam = (ICryptoLayer.OutParams) mMatcher.register(matcherInParams);
        } else {
            ksparam = (ICryptoLayer.OutParams) AuthenticatorCore.authenticate(mContext, mMatcher, matcherInParams, null);
        }

        // A match result other than SUCCESS is turned into an AsmException carrying that outcome,
        // so the caller sees it only through statusCode.
        final Outcome matchResult = IMatcher.RESULT.fromResult(ksparam.getMatchResult());
        if(matchResult != Outcome.SUCCESS) {
            throw new AsmException(matchResult);
        }
        return ksparam;
    }

    @Override
    public byte[] unwrapObject(byte[] input)
    {
        return unwrapObjectStatic(input);
    }

    @Override
    public byte[] wrapObject(byte[] input)
    {
        return wrapObjectStatic(input);
    }

    /**
     * For tag -127 the length drops by one tag byte, and for tag -128 it drops by 13. For example,
     * length 40 with tag -128 gives 27, and any other tag leaves the length unchanged.
     */
    @Override
    public int unwrapGetLength(int len, byte tag)
    {
        //Note that this logic here is similar to that done in KSUtils.unwrapObject()
        if(tag == -127)
            len--;
        else if (tag == -128)
            len -= 13;
        return len;
    }

    /**
     * The wrapped size is always the input plus 29 bytes, so for example 32 bytes of input gives
     * 61.
     */
    @Override
    public int wrapGetLength(int len)
    {
        // extra bytes added by wrapping
        return len + 29;
    }

    public static byte[] unwrapObjectStatic(byte[] input)
    {
        // The first byte selects the format. Tag -127 drops that byte, so {-127, 5, 6} becomes {5,
        // 6}. Tag -128 is passed to KSUtils.unwrapObject, and any other input is returned as is.
        // An empty array throws ArrayIndexOutOfBoundsException.
        switch(input[0])
        {
            case -127:
                //just remove a byte of tag
                final byte[] result = new byte[input.length - 1];
                System.arraycopy(input, 1, result, 0, result.length);
                return result;
        }
        return input[0] == -128 ? KSUtils.unwrapObject(input) : input;
    }
    /**
     * The instance method wrapObject delegates here, and this method delegates to
     * KSUtils.wrapObject.
     */
    public static byte[] wrapObjectStatic(byte[] input)
    {
        return KSUtils.wrapObject(input);
    }

}
