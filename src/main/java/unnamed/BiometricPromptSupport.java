package unnamed;

/** Hook run before a biometric prompt is built; nothing to prepare on the platform prompt. */
public class BiometricPromptSupport {
    public static void prepare() {
    }
}
