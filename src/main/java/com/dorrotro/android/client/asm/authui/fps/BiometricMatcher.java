/*
 * Shows the platform BiometricPrompt and turns its outcome into KSMatcherOutParams; StrongMatcher
 * and WeakMatcher differ only in isStrongBiometric. authenticate and register both call
 * awaitPrompt, which posts showPrompt to the main looper and then blocks the calling thread on the
 * AuthResult's semaphore. The prompt reports to a BiometricCallback that is given that same
 * AuthResult. showPrompt picks the title, description and cancel text, applies optional extension
 * settings, and starts the prompt with a CryptoObject around the caller's Signature only in the
 * strong variant.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherInParams;
import com.dorrotro.android.client.asm.authenticator.matcherparams.KSMatcherOutParams;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.asm.sdk.ProtocolType;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.security.InvalidParameterException;
import java.security.Signature;
import java.util.List;
import java.util.concurrent.Semaphore;

import unnamed.BiometricCryptoObjects;
import unnamed.BiometricPromptBuilders;
import unnamed.BiometricPromptSupport;
import unnamed.StringIds2;

@TargetApi(Build.VERSION_CODES.P)
public abstract class BiometricMatcher implements IMatcher {
    public final Context context;

    public BiometricMatcher(Context context, ProtocolType protocolType) {
        this.context = context;
    }

    @Override
    public MatcherDefinedParamsClassList getMatcherDefinedParamsClassList() {
        return new MatcherDefinedParamsClassList(KSMatcherInParams.class,
                KSMatcherOutParams.class,
                MatcherSettingsInParams.class,
                MatcherSettingsOutParams.class);
    }

    /**
     * Selects the strong path in three places: the enrollment check, limiting the prompt to
     * BIOMETRIC_STRONG on R and later, and binding the prompt to the caller's Signature.
     */
    public abstract boolean isStrongBiometric();

    @Override
    public EnrollState isUserEnrolled() {
        int level = Build.VERSION.SDK_INT;
        // After Q, the check asks for this matcher's class; as on Q, every result except
        // BIOMETRIC_ERROR_NONE_ENROLLED, missing hardware included, counts as enrolled.
        if (level > Build.VERSION_CODES.Q) {
            int minimumStrength = this.isStrongBiometric() ? BiometricManager.Authenticators.BIOMETRIC_STRONG : BiometricManager.Authenticators.BIOMETRIC_WEAK;
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            switch (biometricManager.canAuthenticate(minimumStrength)) {
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    return EnrollState.NOT_ENROLLED;
                default:
                    return EnrollState.ENROLLED;
            }
        } else if (level == Build.VERSION_CODES.Q) {
            BiometricManager biometricManager = context.getSystemService(BiometricManager.class);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    return EnrollState.NOT_ENROLLED;
                default:
                    return EnrollState.ENROLLED;
            }
        } else if (!this.isStrongBiometric()) {
            return EnrollState.ENROLLED;
        } else { // if using strong (crypto) biometrics, the user has to enroll a FPS
            FingerprintManager fps =
                    context.getSystemService(FingerprintManager.class);
            if (fps != null && fps.isHardwareDetected() && fps.hasEnrolledFingerprints()) {
                return EnrollState.ENROLLED;
            }
            return EnrollState.NOT_ENROLLED;
        }
    }

    @Override
    public MatcherOutParams authenticate(MatcherInParams params) {
        if (params == null) {
            throw new InvalidParameterException("Invalid KeyMatcherInparams");
        }
        // Blocks until the prompt finishes; if the result is never set, the AuthResult defaults of
        // ERRORAUTH and a null signature are returned.
        AuthResult result = awaitPrompt(params, false);

        return new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                .setAuthSignature(result.signature)
                .setMatchResult(result.result)
                .createKSMatcherOutParams(context);
    }

    @Override
    public boolean isUserIDValid(byte[] userId) {
        return true;
    }

    @Override
    public MatcherOutParams register(MatcherInParams params) {
        Logger.i("BiometricMatcher", "Creating Protected Key");
        if (params == null) {
            throw new InvalidParameterException("Invalid KeyMatcherInparams");
        }

        // The register flag changes only which default description the prompt shows; the output is
        // built the same way as in authenticate.
        AuthResult result = awaitPrompt(params, true);

        return new KSMatcherOutParams.KSMatcherOutParamsBuilder()
                .setAuthSignature(result.signature)
                .setMatchResult(result.result)
                .createKSMatcherOutParams(context);
    }

    @Override
    public void cancel() {
    }

    @Override
    public MatcherSettingsOutParams settings(MatcherSettingsInParams matcherSettingsInParams) {
        return new MatcherSettingsOutParams(RESULT.ERRORAUTH);
    }

    public static class AuthResult {
        public RESULT result;
        public Signature signature;
        /**
         * The semaphore is fair and starts with zero permits, so the acquire in awaitPrompt waits
         * until a release; result and signature are plain fields read after that acquire.
         */
        public final Semaphore ready;

        AuthResult() {
            result = IMatcher.RESULT.ERRORAUTH;
            signature = null;
            ready = new Semaphore(0, true);
        }
    }

    /**
     * Negative-button handler that reports the tap to the callback as
     * BIOMETRIC_ERROR_USER_CANCELED, so a user cancel takes the same path as a platform error.
     */
    public static void cancelAuthentication(BiometricCallback callback, DialogInterface dialog, int which) {
        callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Canceled by user");
    }

    /**
     * Sets up a BiometricPrompt and waits for completion.
     *
     * @param params Input parameters for authentication
     * @param isRegister whether the prompt is shown for a registration
     * @return the result of the prompt
     */
    public final AuthResult awaitPrompt(final MatcherInParams params, final boolean isRegister) {
        // Without a caller activity, the call fails before any prompt is posted or any wait
        // begins.
        if (!params.getCallerActivityProxy().hasActivity()) {
            throw new IllegalArgumentException("Caller Activity is required for openning Biometric UI");
        }
        final AuthResult result = new AuthResult();
        final BiometricCallback callback = new BiometricCallback(result);

        // The prompt has to be shown from the main thread
        Handler handler = new Handler(context.getMainLooper());
        // Must not be called on the main thread: the acquire below would block the very looper
        // that has to run this posted showPrompt, and the wait would never end.
        handler.post(() -> showPrompt(callback, isRegister, params));

        try {
            result.ready.acquire();
        } catch (InterruptedException e) {
            // On interrupt, the pending prompt is cancelled through the callback's signal before
            // the error is thrown, so it is not left open with no waiter.
            callback.getCancellationSignal().cancel();
            throw new IllegalStateException("Problem during wait", e);
        }
        return result;
    }

    public final void showPrompt(BiometricCallback callback, boolean isRegister, final MatcherInParams params) {
        callback.reset();
        BiometricPromptSupport.prepare();

        String cancelButtonText =
                UiConfig.getText(context,
                        UIConfigTags.LEVELS_FINGERPRINT_VIEW,
                        "cancel_button",
                        StringIds2.nnl_asm_native_fps_cancel);

        BiometricPrompt.Builder builder = BiometricPromptBuilders.createBuilder(context)
                .setTitle(UiConfig.getText(context,
                        UIConfigTags.LEVELS_FINGERPRINT_VIEW,
                        "native_biometric_title",
                        StringIds2.nnl_asm_native_fps_bm_title));

        // Description precedence: text from the dorrotro.prompt extension, then the register,
        // transaction or sign-in default. An empty decoded text also falls back to the defaults.
        String prompt = null;

        // First, look for a prompt passed in the dorrotro.prompt extension
        if (params.getExtensions() != null) {
            for (Extension e : params.getExtensions()) {
                if (e.id.equals("dorrotro.prompt")) {
                    // The data is URL-safe Base64 without wrapping or padding, and the decoded
                    // bytes become a String in the platform default charset; only the first
                    // dorrotro.prompt extension counts.
                    prompt = new String(Base64.decode(e.data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                    break;
                }
            }
        }
        if (prompt == null || prompt.isEmpty()) {
            if (isRegister) {
                prompt = UiConfig.getText(context,
                        UIConfigTags.LEVELS_FIDO_VIEW,
                        "method_message_register",
                        StringIds2.nnl_asmsdk_uaf_reg_default_prompt);
            } else if (params.getTransText() != null) {
                prompt = UiConfig.getText(context,
                        UIConfigTags.LEVELS_METHODS_VIEW,
                        "method_message_transaction",
                        StringIds2.nnl_asmsdk_uaf_trans_default_prompt);
            } else {
                prompt = UiConfig.getText(context,
                        UIConfigTags.LEVELS_METHODS_VIEW,
                        "method_message_sign_in",
                        StringIds2.nnl_asmsdk_uaf_auth_default_prompt);
            }
        }

        builder.setDescription(prompt);

        // BiometricPrompt.Builder.build() throws without a negative button unless device
        // credential is allowed; clicks arrive on the main executor.
        builder.setNegativeButton(cancelButtonText, context.getMainExecutor(),
                (dialog, which) -> cancelAuthentication(callback, dialog, which));

        // Options are read only on Q and later, where setConfirmationRequired exists.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<Extension> extensions = params.getExtensions();
            Extension options = null;
            if (extensions != null && !extensions.isEmpty()) {
                for (Extension e : extensions) {
                    if (e.id.equals("dorrotro.auth.biometric_options")) {
                        options = e;
                        break;
                    }
                }
            }

            if (options != null && options.data != null) {
                // Only an explicit "confirmationRequired": false changes the builder. True or an
                // absent key keeps the platform default. Options that cannot be read are ignored.
                try {
                    // A top-level value that is not an object, or a flag that cannot be read as a
                    // boolean, throws a RuntimeException caught below. Gson reads a string through
                    // Boolean.parseBoolean, so "confirmationRequired": "no" yields false, fails
                    // the first test, and the second branch then turns confirmation off.
                    JsonObject jsonObject = JsonParser.parseString(new String(options.data)).getAsJsonObject();

                    // "confirmationRequired": false turns off the confirmation step
                    if (jsonObject.has("confirmationRequired") && jsonObject.get("confirmationRequired").getAsBoolean()) {
                        // upstream default
                    } else if (jsonObject.has("confirmationRequired")) {
                        builder.setConfirmationRequired(false);
                    }
                } catch (RuntimeException e) {
                    Logger.i("BiometricMatcher", "Ignoring unreadable biometric options");
                }
            }
        }

        // Authenticators are limited only on R and later, where setAllowedAuthenticators exists; a
        // weak matcher keeps the platform default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (isStrongBiometric()) {
                builder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
            }
        }

        BiometricPrompt prompt1 = builder.build();
        // The strong variant requires params to be KSMatcherInParams, or the cast throws
        // ClassCastException; its Signature is wrapped in a CryptoObject so the prompt is bound to
        // it. The weak variant starts a prompt with no crypto object.
        if (isStrongBiometric()) {
            BiometricPrompt.CryptoObject cryptoObject = BiometricCryptoObjects.create(((KSMatcherInParams) params).getSignatureObject());
            prompt1.authenticate(cryptoObject, callback.getCancellationSignal(), context.getMainExecutor(), callback);
        } else {
            prompt1.authenticate(callback.getCancellationSignal(), context.getMainExecutor(), callback);
        }
    }

    /**
     * BiometricClass25Matcher uses this variant to authenticate BOUND keys.
     */
    public static class StrongMatcher extends BiometricMatcher {
        public StrongMatcher(Context context, ProtocolType protocolType) {
            super(context, protocolType);
        }

        @Override
        public boolean isStrongBiometric() {
            return true;
        }
    }

    /**
     * BiometricClass25Matcher uses this variant for UNBOUND authentication and for BOUND
     * registration.
     */
    public static class WeakMatcher extends BiometricMatcher {
        public WeakMatcher(Context context, ProtocolType protocolType) {
            super(context, protocolType);
        }

        @Override
        public boolean isStrongBiometric() {
            return false;
        }
    }
}
