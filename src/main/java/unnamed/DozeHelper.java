package unnamed;

import android.content.Context;

/**
 * Keeps the offset between the trusted time and the device clock at the last time sync, so that
 * work scheduled on the device clock during doze can be corrected (TrustedTimeClient.syncTime).
 */
public class DozeHelper {

    private static final DozeHelper instance = new DozeHelper();

    public static DozeHelper getInstance() {
        return instance;
    }

    public void apply(Context context, long trustedNow) {
        Config.preferences(context).edit().putLong("trusted_time_offset", trustedNow - System.currentTimeMillis()).apply();
    }
}
