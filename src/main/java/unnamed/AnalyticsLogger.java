package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Analytics events of the venue-management part (event name, one parameter and its value); they
 * are written to the log.
 */
public final class AnalyticsLogger {
    public static final AnalyticsLogger INSTANCE = new AnalyticsLogger();

    public void logEvent(Context context, String event, String param, String value) {
        Log.i("MVS_Analytics", event + " " + param + "=" + value);
    }
}
