package unnamed;

/**
 * Turns a system broadcast action, which only the system may send, into the app's own action that
 * the implicit-broadcast forwarding sends on; null for an action that is not forwarded.
 */
public abstract class ActionSanitizer {
    public static String sanitize(String action) {
        if (action == null) {
            return null;
        }
        switch (action) {
            case "android.net.conn.CONNECTIVITY_CHANGE":
                return "com.pelvatix.net.CONNECTIVITY_CHANGE";
            case "android.intent.action.PACKAGE_ADDED":
            case "android.intent.action.PACKAGE_REPLACED":
            case "android.intent.action.PACKAGE_REMOVED":
                return action.replace("android.", "com.pelvatix.");
        }
        return null;
    }
}
