/*
 * Returns a fresh BiometricPrompt.Builder bound to the supplied Context on each call, with nothing
 * set on it yet.
 */
package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public abstract class BiometricPromptBuilders {
  public static BiometricPrompt.Builder createBuilder(Context context) {
    return new BiometricPrompt.Builder(context);
  }
}
