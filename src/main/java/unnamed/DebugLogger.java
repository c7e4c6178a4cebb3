package unnamed;

import android.util.Log;

/**
 * Debug output of the application class under one tag.
 */
public abstract class DebugLogger {
    public static String tag = "MVS";

    public static void debug(String message) {
        Log.d(tag, message);
    }

    public static void error(String message) {
        Log.e(tag, message);
    }

    public static void log(String caller, String message) {
        Log.i(tag, caller + ": " + message);
    }
}
