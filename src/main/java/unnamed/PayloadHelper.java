package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Reads the payload of an unlock push and says how the unlock service may be started.
 */
public abstract class PayloadHelper {

    /** The payload of a direct push: its "content" extra. */
    public static String getPayload(Intent intent) {
        return intent.getStringExtra("content");
    }

    /** The payload of a relayed FCM data message: its "payload" extra. */
    public static String getPayloadFromExtras(Intent intent) {
        return intent.getExtras() == null ? null : intent.getExtras().getString("payload");
    }

    public static boolean isNotOptimizedForBattery(Context context) {
        return BatteryUtils.isNotOptimizedForBattery(context);
    }
}
