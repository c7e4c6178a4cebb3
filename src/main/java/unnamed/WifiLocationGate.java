package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cybemex.hss.myverizon.rdd.wifidata.service.wifistate.WifiDataStateJobIntentService;

/**
 * Where the Wi-Fi state receiver meets a collector waiting for the next connection event: a waiter
 * sets waitLock and waits on it; the receiver says whether the current location may be used, and
 * notifies. dispatchStateIntent hands the event to the Wi-Fi data state service.
 */
public abstract class WifiLocationGate {
    public static Object waitLock;
    public static boolean useCurrentLocation;
    public static String lastState;

    public static void dispatchStateIntent(Context context, Intent intent) {
        if (DeviceInfoUtils.isBatteryOptimizationEnabled(context)) {
            context.startService(intent);
        } else {
            BaseJobIntentService.enqueueWork(context, WifiDataStateJobIntentService.class, 13022, intent);
        }
    }
}
