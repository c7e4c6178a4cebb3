package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The down-scaling of the streamed frames: screens wider than 720 px are halved. */
public abstract class StreamUtils {
    private static volatile int scaleFactor = 1;

    public static void prepare(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        scaleFactor = Math.min(metrics.widthPixels, metrics.heightPixels) > 720 ? 2 : 1;
    }

    /** Always 1 or more. */
    public static int getScaleFactor() {
        return scaleFactor;
    }
}
