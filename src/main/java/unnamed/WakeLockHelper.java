package unnamed;

import android.content.Context;
import android.os.PowerManager;

/** A partial wake lock held from an alarm until its work is done (at most one minute). */
public abstract class WakeLockHelper {
    public static PowerManager.WakeLock wakeLock;

    public static synchronized void acquireWakelock(Context context) {
        if (wakeLock == null) {
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rdd:analytics");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire(60000L);
    }

    public static synchronized void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
