package unnamed;

import android.content.Context;

/**
 * Analytics events of the single-SKU and MVS upgrade flows, recorded through EventLogger as
 * (name, value).
 */
public abstract class SkuTracker {
    public static void track(Context context, String event) {
        EventLogger.logEvent(context, event, "");
    }

    public static void trackEvent(Context context, String event) {
        EventLogger.logEvent(context, event, "");
    }

    public static void trackEvent(Context context, String event, String label) {
        EventLogger.logEvent(context, event, label);
    }

    /** The event is recorded under its type, e.g. (reason, "SSKU_UPDATE_TYPE"). */
    public static void trackEventWithType(Context context, String event, String type) {
        EventLogger.logEvent(context, type, event);
    }

    public static void trackUpdate(Context context, String update, String type) {
        EventLogger.logEvent(context, type, update);
    }
}
