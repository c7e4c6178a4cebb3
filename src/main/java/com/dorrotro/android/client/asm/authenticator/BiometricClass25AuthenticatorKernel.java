/*
 * Routes UAF authenticator commands between two kernels. Registration first tries a main kernel
 * whose key is time-bound to biometric authentication, and switches to a fallback kernel with an
 * unbound key only when the main kernel reports the command as unsupported. The chosen key type is
 * written into the matcher's database extensions and into the stored registration record, so a
 * later sign command can read it back and route to the same kernel. Sign also adds a response
 * extension marking the result strong or weak, and every other command goes straight to the main
 * kernel. The fallback kernel is null until setFallbackKernel runs.
 */
package com.dorrotro.android.client.asm.authenticator;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.asm.core.ICryptoLayer;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorDescriptor;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.util.Map;

public class BiometricClass25AuthenticatorKernel extends KsUafAuthenticatorKernel {


    public static final String KEY_BIOMETRIC_KEY_TYPE = "keyType";

    /**
     * Constants are stored by name and parsed back with valueOf, so renaming one makes existing
     * records fail validation.
     */
    public enum BiometricRegKeyType {BOUND, UNBOUND}

    /**
     * Passed in seconds as AUTH_VALIDITY_DURATION to the main kernel during registration.
     */
    private static final int TIME_BASED_BOUND_KEY_INTERVAL_IN_SECONDS = 1;

    private final IAuthenticatorKernel mMainKernel;
    /**
     * Not final because it is set after construction by setFallbackKernel.
     */
    private IAuthenticatorKernel mFallbackKernel;

    public BiometricClass25AuthenticatorKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor) {
        super(cryptoLayer, descriptor);
        // The main kernel gets the same crypto layer and descriptor as this instance's superclass.
        this.mMainKernel = new KsUafAuthenticatorKernel(cryptoLayer, descriptor);
    }

    private AKProcessor.UafAKResponseParams handleRegister(AKProcessor.UafAKRequestParams requestParams, Map<AKDataKeys, Object> extra) {
        IMatcher.MatcherInParams matcherInParams = ((IMatcher.MatcherInParams)extra.get(AKDataKeys.MATCHER_IN_PARAMS));
        if (matcherInParams == null) {
            throw new AsmException(Outcome.FAILURE, "MatcherInParams is null.");
        }

        BiometricRegKeyType keyType = BiometricRegKeyType.BOUND;

        Map<String, String> regRecord = matcherInParams.getDbExtensions();

        AKProcessor.UafAKResponseParams response;
        try {
            extra.put(AKDataKeys.AUTH_VALIDITY_DURATION, TIME_BASED_BOUND_KEY_INTERVAL_IN_SECONDS);
            // The key type is written into the matcher's record before the attempt, and
            // overwritten with UNBOUND if the fallback path runs.
            regRecord.put(KEY_BIOMETRIC_KEY_TYPE, keyType.name());
            response = (AKProcessor.UafAKResponseParams) mMainKernel.processRequest(requestParams, extra);
        } catch (AsmException e) {
            // Only CMD_NOT_SUPPORTED triggers the fallback; any other AsmException is rethrown
            // unchanged.
            if (!e.error().equals(Outcome.CMD_NOT_SUPPORTED)) {
                throw e;
            }
            keyType = BiometricRegKeyType.UNBOUND;
            regRecord.put(KEY_BIOMETRIC_KEY_TYPE, keyType.name());
            // The AUTH_VALIDITY_DURATION set for the main attempt is dropped so the fallback key is unbound.
            extra.remove(AKDataKeys.AUTH_VALIDITY_DURATION);
            response = (AKProcessor.UafAKResponseParams) mFallbackKernel.processRequest(requestParams, extra);
        }

        // Copying the key type into the stored registration keeps it with the record for later
        // sign requests.
        response.regToBeStored.kvs.put(KEY_BIOMETRIC_KEY_TYPE, keyType.name());
        return response;
    }

    private AKProcessor.UafAKResponseParams handleSign(AKProcessor.UafAKRequestParams requestParams, Map<AKDataKeys, Object> extra) {
        IMatcher.MatcherInParams matcherInParams = ((IMatcher.MatcherInParams)extra.get(AKDataKeys.MATCHER_IN_PARAMS));
        if (matcherInParams == null) {
            throw new AsmException(Outcome.FAILURE, "MatcherInParams is null.");
        }

        // A missing or unknown key type fails with FAILURE instead of defaulting to either kernel.
        BiometricRegKeyType keyType = validateKeyType((String) matcherInParams.getDbExtensions().get(KEY_BIOMETRIC_KEY_TYPE));
        // BOUND maps to "strong" and UNBOUND to "weak".
        extra.put(AKDataKeys.RESPONSE_EXTENSIONS, TLVCommandEncoder.createBiometricClassExtensionTlv(
                keyType.equals(BiometricRegKeyType.BOUND) ? "strong" : "weak"));

        IAuthenticatorKernel matchedAuthKernel;
        switch (keyType) {
            case BOUND:
                matchedAuthKernel = mMainKernel;
                break;
            case UNBOUND:
                matchedAuthKernel = mFallbackKernel;
                break;
            // Reachable only if the enum gains a constant, since validateKeyType returns BOUND or
            // UNBOUND.
            default:
                throw new AsmException(Outcome.FAILURE, "Invalid Biometric keyType.");
        }

        return (AKProcessor.UafAKResponseParams) matchedAuthKernel.processRequest(requestParams, extra);
    }

    private BiometricRegKeyType validateKeyType(String keyType) {
        if (keyType == null) {
            throw new AsmException(Outcome.FAILURE, "Biometric keyType is null.");
        }

        try {
            return BiometricRegKeyType.valueOf(keyType);
        } catch (IllegalArgumentException e) {
            throw new AsmException(Outcome.FAILURE, "Invalid biometric keyType.");
        }
    }

    @Override
    public AKResponseParams processRequest(AKRequestParams params, Map<AKDataKeys, Object> extra) {
        AKProcessor.UafAKRequestParams uafRequestParams = (AKProcessor.UafAKRequestParams) params;
        switch (uafRequestParams.cmd) {
            // registration command
            case 13314:
                return handleRegister(uafRequestParams, extra);
            // sign command
            case 13315:
                return handleSign(uafRequestParams, extra);
            default:
                // Commands other than register and sign skip the key-type checks entirely.
                return mMainKernel.processRequest(uafRequestParams, extra);
        }
    }

    /**
     * Replaces any earlier fallback kernel and returns this instance.
     */
    public IAuthenticatorKernel setFallbackKernel(ICryptoLayer cryptoLayer, IAuthenticatorDescriptor descriptor) {
        this.mFallbackKernel = new KsUafAuthenticatorKernel(cryptoLayer, descriptor);
        return this;
    }

}
