/*
 * Runs intent work on an IntentService while one shared, reference-counted wake lock keeps the
 * device awake. sendWakefulWork marks the intent, takes the lock with a timeout and starts the
 * service. onHandleIntent sees the mark, retakes a lapsed lock, calls doWork and then releases the
 * lock.
 */
package unnamed;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.zaltavo.verizon.loginclient.util.LcAppLogger;

public abstract class WakefulIntentService extends IntentService {
    public static PowerManager.WakeLock wakeLock;

    public abstract void doWork(Intent intent);

    public abstract long getWakeLockTimeout();

    public WakefulIntentService(String name) {
        super(name);
    }

    public static synchronized PowerManager.WakeLock acquireWakeLock(Context context, boolean createIfNecessary) {
        PowerManager.WakeLock wakeLockNew;
        // Without createIfNecessary it only returns the current lock, possibly null, so
        // releaseWakeLock never creates one.
        if (wakeLock != null || !createIfNecessary) {
            wakeLockNew = wakeLock;
        } else {
            PowerManager powermgr = (PowerManager) context.getSystemService("power");
            if (powermgr == null) {
                throw new IllegalStateException("POWER_SERVICE is null");
            }
            wakeLock = powermgr.newWakeLock(1, "com.zaltavo.verizon.ssoengine.WakeableIntentService:Lock");
            // Reference counting means each acquire needs its own release, or its timeout, before
            // the lock is let go.
            wakeLock.setReferenceCounted(true);
            wakeLockNew = wakeLock;
        }
        return wakeLockNew;
    }

    public static void sendWakefulWork(Context context, Intent intent, long timeout) {
        if (-1 == context.getPackageManager().checkPermission("android.permission.WAKE_LOCK", context.getPackageName())) {
            throw new RuntimeException("Application requires the WAKE_LOCK permission!");
        }
        intent.putExtra("WAKELOCK", true);
        acquireWakeLock(context, true).acquire(timeout);
        context.startService(intent);
    }

    public final void releaseWakeLock(Context context) {
        PowerManager.WakeLock wakelock = acquireWakeLock(context, false);
        if (wakelock != null && wakelock.isHeld()) {
            try {
                wakelock.release();
            } catch (RuntimeException e) {
                LcAppLogger.error("Result Code: " + ErrorResult.ErrorType.wakelock.getCode());
            }
        }
    }

    @Override
    public final void onHandleIntent(Intent i) {
        boolean wakeLockAcquired = i.getBooleanExtra("WAKELOCK", false);
        i.removeExtra("WAKELOCK");
        // The lock may have lapsed before this intent is handled, for example after its timeout,
        // so it is taken again so that doWork still runs under it.
        if (wakeLockAcquired && !acquireWakeLock(this, true).isHeld()) {
            acquireWakeLock(this, true).acquire(getWakeLockTimeout());
        }
        try {
            doWork(i);
        } finally {
            // Runs even if doWork throws, so each marked intent gives back one hold.
            if (wakeLockAcquired) {
                releaseWakeLock(this);
            }
        }
    }
}
