package unnamed;

import android.util.Log;

/**
 * Logger of the SIM-unlock wrappers, under one tag.
 */
public abstract class Logger2 {
    private static final String TAG = "MVS.Simlock";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
