package unnamed;

import android.util.Log;

/**
 * Logging of the venue-management part: the static log, or {@link #INSTANCE} with a tag.
 */
public final class VenueLog {
    static final String TAG = "MVS_Venue";
    public static final VenueLog INSTANCE = new VenueLog();

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public void log(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }
}
