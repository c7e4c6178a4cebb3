/*
 * Sends all messages to android.util.Log under the single tag MVS, putting a caller's tag in front
 * of the message as "tag: message". The static methods do the logging. Companion is a singleton
 * that forwards to them, so Java code holding instance or get() writes the same lines.
 */
package unnamed;

import android.util.Log;

/**
 * The app's message logger under one tag; Java callers also reach it through {@link #instance}.
 */
public abstract class AppLog {
    private static final String TAG = "MVS";

    /**
     * The only Companion, since its constructor is private; get() returns this same object.
     */
    public static final Companion instance = new Companion();

    public static Companion get() {
        return instance;
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    /**
     * For example, info("Sync", "done") logs "Sync: done" at info level under MVS.
     */
    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void debugMessage(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    public static void warn(String tag, String message) {
        Log.w(TAG, tag + ": " + message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(TAG, tag + ": " + message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(TAG, tag + ": " + message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        Log.e(TAG, tag + ": " + message, throwable);
    }

    /** The shared logger object of the Java callers. */
    public static final class Companion {
        private Companion() {
        }

        public void log(String message) {
            AppLog.log(message);
        }

        public void debug(String tag, String message) {
            AppLog.debug(tag, message);
        }

        /**
         * Unlike the other methods that take a message, this one logs at error level with no
         * caller tag in front.
         */
        public void error(String message) {
            Log.e(TAG, message);
        }
    }
}
