/*
 * Static wrappers around android.util.Log for the rest of the program. The formatting methods
 * build a "TRuntime."-prefixed tag, check Log.isLoggable for it and only then format the message,
 * so disabled levels cost no formatting. The other methods write unconditionally, either under the
 * caller's tag as given or under the prefixed "MVS" tag.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

public abstract class Logger {
    public static String tagFor(String str) {
        // Before API 26 a tag is limited to 23 characters, so "TRuntime." plus "SchedulerService"
        // is cut to "TRuntime.SchedulerServi"; from API 26 on, the full tag is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return truncateTag("TRuntime.", str);
        }
        return "TRuntime." + str;
    }

    public static String truncateTag(String prefix, String tag) {
        String combined = prefix + tag;
        // The 9-character prefix leaves 14 characters for the caller's name before anything is
        // cut.
        return combined.length() > 23 ? combined.substring(0, 23) : combined;
    }

    public static void logDebug(String tag, String format, Object value) {
        String key = tagFor(tag);
        // The format string is applied only after the level check passes, so an unlogged call
        // never runs String.format.
        if (Log.isLoggable(key, Log.DEBUG)) {
            Log.d(key, String.format(format, value));
        }
    }

    public static void logDebugArgs(String tag, String format, Object... args) {
        String key = tagFor(tag);
        if (Log.isLoggable(key, Log.DEBUG)) {
            Log.d(key, String.format(format, args));
        }
    }

    public static void logInfo(String tag, String format, Object value) {
        String key = tagFor(tag);
        if (Log.isLoggable(key, Log.INFO)) {
            Log.i(key, String.format(format, value));
        }
    }

    public static void logWarning(String tag, String format, Object value) {
        String key = tagFor(tag);
        if (Log.isLoggable(key, Log.WARN)) {
            Log.w(key, String.format(format, value));
        }
    }

    public static void logError(String tag, String message, Throwable exception) {
        String key = tagFor(tag);
        if (Log.isLoggable(key, Log.ERROR)) {
            // The throwable is passed to Log.e unformatted, so its stack trace is written with the
            // message.
            Log.e(key, message, exception);
        }
    }

    public static void log(String message) {
        // Writes at info level without an isLoggable check, under "TRuntime.MVS" with the same
        // truncation rule.
        Log.i(tagFor("MVS"), message);
    }

    /** The shared object of the callers that hold a Logger; all members are static. */
    public static final Logger instance = new Logger() {
    };

    // One-argument forms log under the same tag as log(String); two-argument forms log under the
    // caller's tag as given.
    public static void log(Throwable throwable, String format, Object... args) {
        Log.e(tagFor("MVS"), String.format(format, args), throwable);
    }

    public static void logWithTag(String tag, String message) {
        // Pass-through methods like this one use the tag exactly as given, with no prefix or
        // truncation.
        Log.i(tag, message);
    }

    public static void info(String message) {
        Log.i(tagFor("MVS"), message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void warn(String message) {
        Log.w(tagFor("MVS"), message);
    }

    public static void warning(String message) {
        Log.w(tagFor("MVS"), message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String message) {
        Log.e(tagFor("MVS"), message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
