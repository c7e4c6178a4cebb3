/*
 * Writes remote-view messages to Logcat at debug, info or warning level under one tag;
 * String.valueOf turns a null message into the text null.
 */
package unnamed;

import android.util.Log;

/** Log of the remote-view SDK (tag "RemoteView"). */
public abstract class RemoteLog {
    static final String TAG = "RemoteView";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
