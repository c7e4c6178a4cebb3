package unnamed;

import android.hardware.biometrics.BiometricPrompt;

import java.security.Signature;

/** Wraps the key's Signature for the biometric prompt to unlock. */
public class BiometricCryptoObjects {
    public static BiometricPrompt.CryptoObject create(Signature signature) {
        return new BiometricPrompt.CryptoObject(signature);
    }
}
