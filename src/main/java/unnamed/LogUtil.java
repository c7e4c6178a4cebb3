package unnamed;

import android.util.Log;

/**
 * Logging of the force-enable part.
 */
public abstract class LogUtil {
    public static void log(String message) {
        Log.i("MVS_ForceEnable", message);
    }
}
