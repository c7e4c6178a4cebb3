package unnamed;

import android.util.Log;

/**
 * The app's message logger under one tag; Java callers also reach it through {@link #instance}.
 */
public abstract class AppLogger {
    private static final String TAG = "MVS";

    public static final Companion instance = new Companion();

    public static Companion getInstance() {
        return instance;
    }

    public static Companion getLogger() {
        return instance;
    }

    // The flag is not read: callers pass true and false for the same kinds of messages, so it
    // changes nothing in the output.
    public static void log(String message, boolean flag) {
        Log.i(TAG, message);
    }

    public static void b(String message, boolean flag) {
        log(message, flag);
    }

    public static void log(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void debug(String tag, String message) {
        Log.d(TAG, tag + ": " + message);
    }

    /** The shared logger object of the Java callers. */
    public static final class Companion {
        private Companion() {
        }

        public void log(String message) {
            Log.i(TAG, message);
        }

        public void warn(String message) {
            Log.w(TAG, message);
        }

        public void logTagged(String tag, String message) {
            Log.i(TAG, tag + ": " + message);
        }
    }
}
