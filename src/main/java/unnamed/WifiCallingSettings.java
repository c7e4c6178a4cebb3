package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PersistableBundle;
import android.telephony.CarrierConfigManager;

/**
 * The app's Wi-Fi calling feature as PackageReceiver sets it after an upgrade: whether the carrier
 * offers Wi-Fi calling, and switching the feature's receivers on or off.
 */
public abstract class WifiCallingSettings {
    private static final String[] RECEIVERS = {
            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver",
            "com.pelvatix.mips.services.self.wificalling.receiver.SELFWifiCallingCallStateReceiver",
    };

    /** The carrier config of the default subscription says Wi-Fi calling is available. */
    public static boolean isWifiCallingAvailable(Context context) {
        CarrierConfigManager manager = context.getSystemService(CarrierConfigManager.class);
        PersistableBundle config = manager == null ? null : manager.getConfig();
        return config != null && config.getBoolean(CarrierConfigManager.KEY_CARRIER_WFC_IMS_AVAILABLE_BOOL);
    }

    /** The feature has turned its receivers off itself (disableReceiver), which an upgrade keeps. */
    public static boolean isOverridden(Context context) {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context.getPackageName(), RECEIVERS[0]))
                == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /** The Wi-Fi calling receivers skip feature phones (ConnectivityUtils.shouldSkipReceiver). */
    public static boolean shouldEnable(Context context) {
        return !ConnectivityUtils.shouldSkipReceiver(context);
    }

    public static void enable(Context context) {
        setReceivers(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disable(Context context) {
        setReceivers(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setReceivers(Context context, int state) {
        for (String receiver : RECEIVERS) {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context.getPackageName(), receiver),
                    state, PackageManager.DONT_KILL_APP);
        }
    }
}
