/*
 * Asks the AVS checker whether the SIM seen through the checker's own TelephonyManager belongs to
 * the carrier; nothing is cached here.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM checks on the device's default subscription.
 */
public abstract class SimUtils {
    public static boolean isVzwSim(Context context) {
        VzwAvsPermissionChecker checker = VzwAvsPermissionChecker.getInstance(context);
        return checker.isVzSim(checker.getTelephonyManager(context));
    }
}
