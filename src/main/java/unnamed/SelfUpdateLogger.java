package unnamed;

import android.util.Log;

/**
 * Logging of the self-update part, off until the application enables it.
 */
public abstract class SelfUpdateLogger {
    public static boolean enabled = false;
    public static String tag = "MVS_SelfUpdate";

    public static void setEnabled(boolean enabled) {
        SelfUpdateLogger.enabled = enabled;
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
