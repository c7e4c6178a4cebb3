package unnamed;

import android.content.Context;

/**
 * Whether the carrier's app-APN network is up on this device, so that callers open their
 * connection on it ({@link NetworkProvider}); otherwise they take the {@link ApnConnector} path.
 */
public abstract class ApnChecker {

    public static boolean isAppApnAvailable(Context context) {
        return NetworkProvider.find(context, NetworkProvider.APP_APN_CAPABILITY) != null;
    }

    // The names below ask the same question as isAppApnAvailable.

    public static boolean isAppApnSupported(Context context) {
        return isAppApnAvailable(context);
    }

    public static boolean isAppApnEnabled(Context context) {
        return isAppApnAvailable(context);
    }

    public static boolean isSupported(Context context) {
        return isAppApnAvailable(context);
    }

    public static boolean supportsAppApn(Context context) {
        return isAppApnAvailable(context);
    }
}
