/*
 * Receives BiometricPrompt callbacks for BiometricMatcher: each handled terminal callback writes a
 * result into the shared AuthResult, plus the Signature on success, and then releases its ready
 * field. reset must run before each new prompt.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;

import com.dorrotro.android.client.asm.sdk.IMatcher;

/** Turns the biometric prompt's outcome into the matcher result and wakes the waiting matcher. */
@TargetApi(Build.VERSION_CODES.P)
public class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
    private final BiometricMatcher.AuthResult result;
    private CancellationSignal cancellationSignal = new CancellationSignal();

    public BiometricCallback(BiometricMatcher.AuthResult result) {
        this.result = result;
    }

    /**
     * A fresh CancellationSignal is needed because a cancelled one stays cancelled; the result
     * falls back to ERRORAUTH with no signature, so nothing from an earlier prompt carries over.
     */
    public void reset() {
        cancellationSignal = new CancellationSignal();
        result.result = IMatcher.RESULT.ERRORAUTH;
        result.signature = null;
    }

    public CancellationSignal getCancellationSignal() {
        return cancellationSignal;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authResult) {
        BiometricPrompt.CryptoObject crypto = authResult.getCryptoObject();
        // The crypto object is null when the prompt ran without one, which leaves no signature.
        result.signature = crypto != null ? crypto.getSignature() : null;
        result.result = IMatcher.RESULT.SUCCESS;
        // The result is written before the release, so the woken matcher reads the final values.
        result.ready.release();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Both lockout codes map to USER_LOCKOUT; any code not listed here becomes ERRORAUTH.
        switch (errorCode) {
            case BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED:
                result.result = IMatcher.RESULT.CANCEL;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_CANCELED:
                result.result = IMatcher.RESULT.SYSTEM_CANCELED;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_TIMEOUT:
                result.result = IMatcher.RESULT.TIMEOUT;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                result.result = IMatcher.RESULT.USER_LOCKOUT;
                break;
            case BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS:
                result.result = IMatcher.RESULT.USER_NOT_ENROLLED;
                break;
            default:
                result.result = IMatcher.RESULT.ERRORAUTH;
        }
        result.ready.release();
    }
}
