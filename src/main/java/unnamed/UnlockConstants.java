package unnamed;

/**
 * Actions and addresses of the remote SIM unlock.
 */
public abstract class UnlockConstants {
    /** Push that the device may be unlocked; an unlock blob may come in its "content" extra. */
    public static final String ACTION_UNLOCK = "com.pelvatix.mips.services.simlock.ACTION_UNLOCK";
    /** Push relayed from FCM; the unlock blob comes in its "payload" extra. */
    public static final String ACTION_PAYLOAD = "com.pelvatix.mips.services.simlock.ACTION_PAYLOAD";
    /** Unlock started again once the internet is reachable (NotificationService). */
    public static final String ACTION_RETRY_UNLOCK = "com.pelvatix.mips.services.simlock.ACTION_RETRY_UNLOCK";

    /** The unlock server: takes the modem's request blob and answers with the unlock blob. */
    public static String UNLOCK_URL = "https://simunlock.carrier.example/unlock";
    /** Answers a POST with {"status":"ok"} when the internet is reachable. */
    public static String INTERNET_CHECK_URL = "https://simunlock.carrier.example/internetcheck";
}
