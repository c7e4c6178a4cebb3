/*
 * Implements a fingerprint matcher that releases a caller-supplied Signature only after the user
 * passes a fingerprint prompt shown in a separate activity. Both authenticate and register check
 * their input and then call runFpActivity. That method builds an intent for FpActivity carrying
 * the action, transaction text and any supported extensions, and hands it, with an AuthCallback
 * holding the Signature, to the caller activity proxy's startActivityForResult. runFpActivity
 * reports through the shared lastResult field rather than a return value, so each caller reads
 * lastResult straight after the call and turns it into KSMatcherOutParams.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.util.Base64;

import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;

import java.security.InvalidParameterException;
import java.security.Signature;

@TargetApi(Build.VERSION_CODES.M)
public class FpMatcher implements IMatcher {
    /**
     * Permanent-lockout error code, compared against errMsgId only on platform versions newer than
     * N.
     */
    public static final int FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9;

    /**
     * Handed to FpActivity with the intent; it carries the Signature to be unlocked and records
     * whether the latest platform error was a lockout.
     */
    public static class AuthCallback extends FingerprintManager.AuthenticationCallback {
        public Signature signature;
        public boolean lockedOut = false;

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Logger.e("FpMatcher","onAuthenticationError: " + errMsgId + ", " + errString);

            // Track whether the error is a lockout.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
                lockedOut = (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT ||
                        errMsgId == FpMatcher.FINGERPRINT_ERROR_LOCKOUT_PERMANENT);
            else
                lockedOut = (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
        }
    }

    public final Context context;
    /**
     * Set by runFpActivity on every call and read right after by authenticate and register; null
     * when the signature was missing.
     */
    public FpResult lastResult;

    public FpMatcher(Context context, ProtocolType type) {
        this.context = context;
    }

    @Override
    public EnrollState isUserEnrolled() {
        final FingerprintManager fpManager = context.getSystemService(FingerprintManager.class);
        // NOT_ENROLLED also covers a missing FingerprintManager service or an absent sensor, so
        // callers cannot tell those apart from having no enrolled fingerprints.
        return (fpManager != null && fpManager.isHardwareDetected() && fpManager.hasEnrolledFingerprints()) ?
                EnrollState.ENROLLED : EnrollState.NOT_ENROLLED;
    }

    @Override
    public void cancel() {

    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(
                KSMatcherInParams.class,
                KSMatcherOutParams.class,
                MatcherSettingsInParams.class,
                MatcherSettingsOutParams.class);
    }

    @Override
    public boolean isUserIDValid(final byte[] userID) {
        // Accepts every user ID, including null or empty ones.
        return true;
    }

    public static class FpResult {
        public FingerprintManager.CryptoObject cryptoObject;
        public RESULT result;
    }

    /**
     * action is the ordinal of an FpActivity.Action value and is passed unchanged as FPS_ACTION.
     */
    public final void runFpActivity(int action, MatcherInParams params) {
        // We need an Activity in order to open the Fingerprint UI for this Matcher.
        if (!params.getCallerActivityProxy().hasActivity())
            throw new IllegalArgumentException("Caller Activity is required for openning Fingerprint UI");

        // First, call authenticate() with null parameters.
        final AuthCallback callback = new AuthCallback();
        final FingerprintManager fs = context.getSystemService(FingerprintManager.class);
        try {
            // Called with no crypto object and no cancellation signal; a SecurityException is only
            // logged and the flow continues.
            fs.authenticate(null, null, 0, callback, null);
        } catch (SecurityException e) {
            Logger.e("FpMatcher", "mFingerprintManager.authenticate failed with an exception", e);
        }

        FpResult result = new FpResult();
        // Defaults to ERRORAUTH so a path that sets no other code reports an authentication error.
        result.result = RESULT.ERRORAUTH;

        // The cast requires params to be a KSMatcherInParams; any other MatcherInParams type
        // throws ClassCastException here.
        callback.signature = ((KSMatcherInParams)params).getSignatureObject();

        final String transText = params.getTransText();
        if (callback.signature == null)
        {
            Logger.e("FpMatcher", "Missing input parameters");
            // A null result leaves lastResult null, which authenticate maps to ERRORAUTH.
            result = null;
        }
        else {
            final Intent intent = params.getCallerActivityProxy().createIntent(FpActivity.class);
            intent.putExtra("FPS_ACTION", action);
            intent.putExtra("TRANS_TEXT", transText);

            if (params.getExtensions() != null) {
                // Extract each of the Extensions we support.
                for (Extension ext : params.getExtensions()) {
                    // Unknown extension ids are skipped, and showWhenLocked ignores its data.
                    switch (ext.id){
                        case "dorrotro.showWhenLocked":
                            intent.putExtra("KEY_SHOW_WHEN_LOCKED", true);
                            break;

                        case "dorrotro.fallback":
                            intent.putExtra("KEY_FALLBACK_TEXT", new String(Base64.decode(ext.data, Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP)));
                            break;

                        // For example, an extension with id dorrotro.prompt has its data decoded
                        // as unpadded URL-safe Base64, and the bytes become the prompt text using
                        // the platform default charset.
                        case "dorrotro.prompt":
                            intent.putExtra("KEY_PROMPT_TEXT", new String(Base64.decode(ext.data, Base64.URL_SAFE|Base64.NO_PADDING|Base64.NO_WRAP)));
                            break;
                    }
                }
            }

            Logger.i("FpMatcher", "performFPSAuthenticator: Starting signing operation");

            // Checked again here so an unenrolled user gets USER_NOT_ENROLLED without the activity
            // being started, which matters for register, which has no earlier check.
            EnrollState enrolled = isUserEnrolled();
            if(enrolled == EnrollState.NOT_ENROLLED)
            {
                result.result=RESULT.USER_NOT_ENROLLED;
            }
            else {
                // The proxy must return an FpResult; a null or unsuccessful result, or one without
                // a cryptoObject, is only logged and is still stored as is.
                result = (FpResult) params.getCallerActivityProxy().startActivityForResult(intent, callback);

                if (result == null || result.result != RESULT.SUCCESS || result.cryptoObject == null) {
                    Logger.e("FpMatcher", "performFPSAuthenticator: Fp Authenticate operation failed");
                }
            }
        }

        lastResult = result;
    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams params) {
        // Returns null rather than out params when not enrolled, so callers must handle a null
        // return.
        if (isUserEnrolled() != EnrollState.ENROLLED) {
            Logger.e("FpMatcher", "Fingerprint not enrolled");
            return null;
        }

        KSMatcherInParams keyParam=(KSMatcherInParams)params;

        if(keyParam!=null&&keyParam.getSignatureObject()!=null) {
            runFpActivity(FpActivity.Action.AUTHENTICATE.ordinal(), params);
        } else {
            throw new InvalidParameterException("Invalid KeyMatcherInparams");
        }

        Signature signature = null;
        // Only a SUCCESS result yields a signature, taken from the returned CryptoObject;
        // otherwise the out params carry a null signature.
        if(lastResult != null && lastResult.result == RESULT.SUCCESS)
            signature=lastResult.cryptoObject.getSignature();
        else
            Logger.e("FpMatcher", "Perform Fp Authentication failed");

        // The match result falls back to ERRORAUTH when lastResult is null.
        return new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                .setAuthSignature(signature)
                .setMatchResult(lastResult != null ? lastResult.result : RESULT.ERRORAUTH)
                .createKSMatcherOutParams(context);
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams params) {
        // Settings are not supported; every call reports ERRORAUTH.
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    @Override
    public MatcherOutParams register(MatcherInParams params){
        MatcherOutParams outParams=null;
        // Only IllegalArgumentException is caught, which includes the missing caller activity case
        // and InvalidParameterException, a subclass; either leaves outParams null.
        try {
            Logger.i("FpMatcher", "Creating Protected Key");

            KSMatcherInParams keyParam=(KSMatcherInParams)params;
            if (keyParam != null && keyParam.getSignatureObject() != null) {
                runFpActivity(FpActivity.Action.REGISTER.ordinal(), params);
            } else {
                throw new InvalidParameterException("Invalid KeyMatcherInparams");
            }

            Signature signature = null;
            if(lastResult.result == RESULT.SUCCESS)
                signature=lastResult.cryptoObject.getSignature();
            else
                Logger.e("FpMatcher", "Perform Fp Authentication failed");

            outParams = new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                    .setAuthSignature(signature)
                    .setMatchResult(lastResult.result)
                    .createKSMatcherOutParams(context);
        }
        catch (IllegalArgumentException e) {
            Logger.e("FpMatcher", "Key Generation failed", e);
        }

        return outParams;
    }

}
