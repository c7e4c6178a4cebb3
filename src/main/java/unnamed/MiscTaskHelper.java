package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Housekeeping run before a registration: the download-booster events left from an ended boost are
 * removed, so they are not reported again.
 */
public abstract class MiscTaskHelper {
    public static void run(Context context) {
        File events = new File(context.getFilesDir(), "downloadboosterevents");
        if (events.exists() && !BoosterUtils.isEnabled()) {
            FileUtils.deleteRecursively(events);
            Log2.debug("MiscTaskHelper: old download booster events removed");
        }
    }
}
