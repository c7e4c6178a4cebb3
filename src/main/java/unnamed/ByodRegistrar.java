package unnamed;

import android.content.Context;

/**
 * Records the device key of a BYOD user (SIM type, TAC and maker) under the user's key.
 */
public abstract class ByodRegistrar {
    public static void register(Context context, String key, String deviceKey) {
        ByodPreferences.preferences(context).edit().putString(key + "_device_key", deviceKey).apply();
        SelfUpdateLogger.info("BYOD device registered: " + deviceKey);
    }
}
