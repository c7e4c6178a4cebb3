/*
 * Sends all app logging to android.util.Log under one fixed tag and folds the caller's tag into
 * the message text, so one logcat filter on TAG shows every part. Many methods are aliases that
 * differ only in name and level: i, info, log, logMessage, logWithTag and tagged log at info
 * level; d and debug at debug; v and verbose at verbose; w, warn and warning at warn; e, error,
 * taggedError, exception and printStackTrace at error. Forms that take a throwable pass it on to
 * Log, which appends the stack trace. logException instead puts the trace into the message, and
 * formatMillis formats durations for messages.
 */
package unnamed;

import android.util.Log;

/**
 * The shared logger of the app's parts; the tag names the caller.
 */
public abstract class Log2 {
    /**
     * Changing this moves every line of the app to another logcat tag.
     */
    public static final String TAG = "MVS";

    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    // Every form logs under TAG: one-argument forms log the message as it is, two-argument forms
    // take (tag, message) and prefix the message with the caller's tag, as info does.
    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void logMessage(String message) {
        Log.i(TAG, message);
    }

    public static void logWithTag(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void tagged(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void v(String tag, String message) {
        Log.v(TAG, tag + ": " + message);
    }

    public static void verbose(String tag, String message) {
        Log.v(TAG, tag + ": " + message);
    }

    public static void w(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    public static void warning(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(TAG, tag + ": " + message, throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(TAG, tag + ": " + message, throwable);
    }

    /**
     * Here the caller's tag is the whole message; no ": " separator is added.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(TAG, tag, throwable);
    }

    public static void taggedError(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void exception(String tag, Throwable throwable) {
        Log.e(TAG, tag, throwable);
    }

    /** Logs the throwable with its stack trace under the caller's tag. */
    public static void printStackTrace(String tag, Throwable throwable) {
        Log.e(TAG, tag, throwable);
    }

    public static void logException(Throwable throwable) {
        // No tag prefix: the rendered stack trace, causes included, is the whole message.
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    /**
     * Unlike the other two-part log forms, this one logs at debug level, not info.
     */
    public static void log(String tag, String message, Throwable throwable) {
        Log.d(TAG, tag + ": " + message, throwable);
    }

    /** A duration for the log, e.g. "-1m02.500s". */
    public static String formatMillis(long millis) {
        long abs = Math.abs(millis);
        // Minutes are not folded into hours: 3600000 gives "60m00.000s". Locale.ENGLISH keeps the
        // digits ASCII whatever the device's locale.
        return (millis < 0 ? "-" : "") + (abs / 60000) + "m" + String.format(java.util.Locale.ENGLISH, "%02d.%03ds", (abs / 1000) % 60, abs % 1000);
    }
}
