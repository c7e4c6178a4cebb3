package unnamed;

import android.util.Log;

/**
 * The shared logger of the app's parts; the tag names the caller.
 */
public abstract class Log2 {
    public static final String TAG = "MVS";

    public static void info(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }
}
