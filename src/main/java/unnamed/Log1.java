package unnamed;

import android.util.Log;

/**
 * Shared log sink of the EPS part.
 */
public class Log1 {
    public static final Log1 INSTANCE = new Log1();

    public static Log1 instance() {
        return INSTANCE;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    /** Forwards the message whatever the debug setting. */
    public void send(String tag, String message) {
        Log.i(tag, message);
    }
}
