package unnamed;

import android.util.Log;

/**
 * Logging of the carrier SIM and self-update helpers under one tag.
 */
public abstract class Logger3 {
    public static String tag = "MVS_Carrier";

    /** Debug output. */
    public static void a(String message) {
        Log.d(tag, message);
    }

    /** Error output. */
    public static void b(String message) {
        Log.e(tag, message);
    }

    public static void log(String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(tag, message);
    }

    public static void error(String message) {
        Log.e(tag, message);
    }
}
