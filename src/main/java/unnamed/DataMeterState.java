package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.cybemex.hss.mvm.common.constants.Constants;
import com.cybemex.hss.mvm.common.constants.MVMRCConstants;

/**
 * The data meter widget's state as the MMG registration reads it: installed (active), opted in
 * (registration acknowledged "Y"), its experience model, and the data meter config the gateway
 * last sent ("res", kept by MMGRegistrationService.broadcastUsage). The widget's flags are read
 * once and kept until refreshState.
 */
public final class DataMeterState {
    private static Boolean active;
    private static Boolean optedIn;

    private DataMeterState() {
    }

    private static SharedPreferences widgetPrefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized boolean isDataMeterActive(Context context) {
        if (active == null) {
            active = widgetPrefs(context).getBoolean(MVMRCConstants.IS_DM_INSTALLED, false);
        }
        return active;
    }

    public static synchronized boolean isDataMeterOptedIn(Context context) {
        if (optedIn == null) {
            optedIn = MVMRCConstants.DM_REGISTER_YES.equals(
                    widgetPrefs(context).getString(MVMRCConstants.DM_REGISTERED_FLAG, null));
        }
        return optedIn;
    }

    /** The gateway's data meter config, or null before the first answer that carried one. */
    public static String getDataMeterConfig(Context context) {
        return SettingsStore.getInstance(context).getString("res");
    }

    /** "MobileFirstModel", "MobileFirstV3Model" or "LegacyModel", from the widget's experience. */
    public static String getExperienceModel(Context context) {
        String experience = widgetPrefs(context).getString(MVMRCConstants.KEY_DM_PREF_EXPERIENCE, null);
        if ("TVP".equals(experience) || "MobileFirst".equals(experience)) {
            return "MobileFirstModel";
        } else if ("V3".equals(experience) || "MVA3".equals(experience)) {
            return "MobileFirstV3Model";
        }
        return "LegacyModel";
    }

    /** Drops the kept flags, so the next read sees the widget's current state. */
    public static synchronized void refreshState(Context context) {
        active = null;
        optedIn = null;
    }
}
