package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Device-level answers for the MVS features: carrier device, prepay, device-owner mode, blocked
 * device, and the stored flags behind them.
 */
public abstract class DeviceInfoProvider {

    /** The stored prepay flag; false until the account is known to be prepay. */
    public static boolean isPrepay(Context context) {
        return context.getSharedPreferences("DeviceInfoProvider", Context.MODE_PRIVATE).getBoolean("isPrepay", false);
    }

    public static boolean isPrepayDevice(Context context) {
        return isPrepay(context);
    }

    /** The settings flag is set while settings are to be sent, and cleared once they are stored. */
    public static void updateSettingsFlag(Context context, boolean flag) {
        context.getSharedPreferences("DeviceInfoProvider", Context.MODE_PRIVATE).edit().putBoolean("settingsFlag", flag).apply();
    }

    /** The default SIM carries a carrier MCC-MNC. */
    public static boolean isVerizonDevice(Context context) {
        return CarrierSimHelper.INSTANCE.isCarrierSim(context, CarrierSimHelper.INSTANCE.getPhoneTelephonyManager(context));
    }

    /** A feature phone gets none of these services (ConnectivityUtils.isFeaturePhone). */
    public static boolean isDeviceBlocked(Context context) {
        return ConnectivityUtils.isFeaturePhone(context);
    }

    /** Some active device admin is the device owner. */
    public static boolean isDeviceInDoMode(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (policyManager == null) {
            return false;
        }
        List<ComponentName> admins = policyManager.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (policyManager.isDeviceOwnerApp(admin.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
