package unnamed;

import android.util.Log;

/**
 * Debug and error output of the device helpers; the tag names the caller.
 */
public abstract class FileLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
