/*
 * Routes biometric matching for a key-store authenticator to one of two BiometricMatcher
 * instances, both built once in the constructor with the same Context and protocol type. Both
 * authenticate and register read the "keyType" entry of the params' db extensions and turn it into
 * a BiometricRegKeyType. For authentication, BOUND goes to the strong matcher and UNBOUND to the
 * weak one. For registration, BOUND prompts through the weak matcher and UNBOUND reports success
 * without any prompt.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.dorrotro.android.client.asm.authenticator.BiometricClass25AuthenticatorKernel;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;

import java.security.InvalidParameterException;

@TargetApi(Build.VERSION_CODES.P)
public class BiometricClass25Matcher implements IMatcher {
    public final Context context;
    public final BiometricMatcher.WeakMatcher weakMatcher;
    public final BiometricMatcher.StrongMatcher strongMatcher;

    public BiometricClass25Matcher(Context context, ProtocolType protocolType) {
        this.context = context;
        this.weakMatcher = new BiometricMatcher.WeakMatcher(context, protocolType);
        this.strongMatcher = new BiometricMatcher.StrongMatcher(context, protocolType);
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(KSMatcherInParams.class,
                KSMatcherOutParams.class,
                MatcherSettingsInParams.class,
                MatcherSettingsOutParams.class);
    }

    @Override
    public EnrollState isUserEnrolled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            // On Q and later, every canAuthenticate result other than
            // BIOMETRIC_ERROR_NONE_ENROLLED counts as enrolled, so BIOMETRIC_ERROR_HW_UNAVAILABLE
            // still yields ENROLLED; the no-argument call asks for no strength class.
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    return EnrollState.NOT_ENROLLED;
                default:
                    return EnrollState.ENROLLED;
            }
        } else { // P should use fps
            FingerprintManager fps =
                    context.getSystemService(FingerprintManager.class);
            // Below Q, a missing FingerprintManager, undetected hardware or no enrolled
            // fingerprint each give NOT_ENROLLED.
            if (fps != null && fps.isHardwareDetected() && fps.hasEnrolledFingerprints()) {
                return EnrollState.ENROLLED;
            }
            return EnrollState.NOT_ENROLLED;
        }
    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams params) {
        // A missing entry leaves the empty string, which valueOf rejects, so an absent key type
        // and an unknown key type both end as InvalidParameterException; a value that is not a
        // String fails the cast with ClassCastException instead.
        String keyType = "";
        if (params.getDbExtensions().containsKey("keyType")) {
            keyType = (String) params.getDbExtensions().get("keyType");
        }
        BiometricClass25AuthenticatorKernel.BiometricRegKeyType regKeyType;
        try {
            regKeyType = BiometricClass25AuthenticatorKernel.BiometricRegKeyType.valueOf(keyType);
        } catch (IllegalArgumentException e) {
            throw new InvalidParameterException("Invalid key type in matcher params");
        }

        BiometricMatcher matcher;
        // A BOUND key needs the strong matcher, whose prompt is bound to the caller's Signature
        // through a CryptoObject; an UNBOUND key uses the weak matcher's plain prompt.
        switch (regKeyType) {
            case BOUND:
                matcher = strongMatcher;
                break;
            case UNBOUND:
                matcher = weakMatcher;
                break;
            default:
                throw new InvalidParameterException("Invalid key type in matcher params");
        }

        return matcher.authenticate(params);
    }

    @Override
    public boolean isUserIDValid(byte[] userId) {
        // Every user id is accepted, null included, because the argument is never read.
        return true;
    }

    @Override
    public MatcherOutParams register(MatcherInParams params) {
        // Obtain key type
        String keyType = "";
        if (params.getDbExtensions().containsKey("keyType")) {
            keyType = (String) params.getDbExtensions().get("keyType");
        }
        BiometricClass25AuthenticatorKernel.BiometricRegKeyType regKeyType;
        try {
            regKeyType = BiometricClass25AuthenticatorKernel.BiometricRegKeyType.valueOf(keyType);
        } catch (IllegalArgumentException e) {
            throw new InvalidParameterException("Invalid key type in matcher params");
        }

        // A BOUND key is registered through the weak matcher's prompt, while an UNBOUND key gets a
        // SUCCESS result built directly, with no prompt and no signature set.
        switch (regKeyType) {
            case BOUND:
                return weakMatcher.register(params);
            case UNBOUND:
                return new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                        .setMatchResult(RESULT.SUCCESS)
                        .createKSMatcherOutParams(context);
            default:
                throw new InvalidParameterException("Invalid key type in matcher params");
        }
    }

    /**
     * Does nothing, so prompts started by the two matchers are not cancelled from here.
     */
    @Override
    public void cancel() {
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams matcherSettingsInParams) {
        // Settings are not supported: every call reports ERRORAUTH.
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }
}
