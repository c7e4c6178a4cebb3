package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Records the self-update analytics events. No analytics service is reachable here, so each
 * event is only written to the log under one tag.
 */
public abstract class EventLogger {
    private static final String TAG = "MVS_Event";

    public static void logEvent(Context context, String name, String value) {
        Log.i(TAG, name + ": " + value);
    }
}
