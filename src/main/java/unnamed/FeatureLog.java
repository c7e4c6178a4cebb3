package unnamed;

import android.util.Log;

/**
 * Logging of the feature-check part; Java callers use the static log or {@link #Companion}.
 */
public abstract class FeatureLog {
    static final String TAG = "MVS_FeatureCheck";
    public static final Companion Companion = new Companion();

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static final class Companion {
        public void logWithTag(String tag, String message) {
            Log.i(TAG, tag + ": " + message);
        }
    }
}
