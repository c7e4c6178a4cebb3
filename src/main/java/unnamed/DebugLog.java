/*
 * Static wrappers over android.util.Log that write under the fixed tag TAG and put the caller's
 * tag in front of the message; one static switch, on by default, silences every level at once.
 */
package unnamed;

import android.util.Log;

/**
 * Logging of the FIDO client and database parts under one tag, dropped while disabled.
 */
public abstract class DebugLog {
    private static final String TAG = "MVS";

    /**
     * Starts true, so messages are written until setEnabled(false) is called.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * The caller's tag goes into the message text, not the Log tag, so all output filters under
     * one tag; debug("Db", "open") logs "Db: open" under TAG.
     */
    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(TAG, tag + ": " + message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(TAG, tag + ": " + message);
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            Log.w(TAG, tag + ": " + message);
        }
    }

    public static void warn(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.w(TAG, tag + ": " + message, throwable);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(TAG, tag + ": " + message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        if (enabled) {
            Log.e(TAG, tag + ": " + message, throwable);
        }
    }
}
