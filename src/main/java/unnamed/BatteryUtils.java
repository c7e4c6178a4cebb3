package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.PowerManager;


/**
 * Battery questions of the app: whether it is exempt from battery optimisation, the charge level,
 * and switching off the basic-phone charger receiver on other phones.
 */
public abstract class BatteryUtils {

    /**
     * True when the app is exempt from battery optimisation (on the user's "not optimised" list),
     * so it may start services directly.
     */
    public static boolean isNotOptimizedForBattery(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null
                && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Same question as isNotOptimizedForBattery: its callers start the service directly when this
     * is true ("MVS is not optimized for battery").
     */
    public static boolean isBatteryOptimized(Context context) {
        return isNotOptimizedForBattery(context);
    }

    /**
     * Charge level in percent from the sticky battery broadcast, or -1 when it is not known.
     */
    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return -1;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level < 0 || scale <= 0) {
            return -1;
        }
        return level * 100 / scale;
    }

    /**
     * A phone that is not a basic feature phone never needs the basic-phone charger (plug-in)
     * receiver, so it is disabled and stops waking the app on every plug-in.
     */
    public static void disableForNonBasicPhone(Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, "com.pelvatix.mips.services.basicphone.receiver.BasicPhonePluginReceiver"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
}
