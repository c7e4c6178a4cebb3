/*
 * Filters Android log calls against one shared static threshold and writes every message under one
 * static tag. Both fields are public and static, so a change made by any caller affects all
 * logging at once.
 */
package unnamed;

import android.util.Log;

/**
 * Level-filtered logging under a single tag.
 */
public abstract class FcmLogger {
    /**
     * The default of 7 is above Log.ERROR (6), so every method here stays silent until setLevel
     * lowers it; for example, setLevel(Log.DEBUG) enables debug, info, warn and error output but
     * not verbose.
     */
    public static int level = 7;
    public static String tag = "FCMClient";

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int level) {
        FcmLogger.level = level;
    }

    public static void verbose(String message) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void debug(String message) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void info(String caller, String message) {
        if (level <= Log.INFO) {
            Log.i(tag, caller + ": " + message);
        }
    }

    public static void warn(String caller, String message) {
        if (level <= Log.WARN) {
            Log.w(tag, caller + ": " + message);
        }
    }

    public static void error(String caller, String message) {
        if (level <= Log.ERROR) {
            Log.e(tag, caller + ": " + message);
        }
    }

    public static void errorWithThrowable(String caller, String message, Throwable throwable) {
        if (level <= Log.ERROR) {
            Log.e(tag, caller + ": " + message, throwable);
        }
    }

    /**
     * The tag parameter shadows the static field, so FcmLogger.tag is used as the log tag and the
     * argument only becomes a message prefix.
     */
    public static void verboseMessage(String tag, String message) {
        if (level <= Log.VERBOSE) {
            Log.v(FcmLogger.tag, tag + ": " + message);
        }
    }

    public static void debugMessage(String tag, String message) {
        if (level <= Log.DEBUG) {
            Log.d(FcmLogger.tag, tag + ": " + message);
        }
    }
}
