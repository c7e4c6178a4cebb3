package unnamed;

import android.content.Context;

/** Device settings of the login client's stored identity. */
public abstract class DeviceUtils2 {

    /**
     * Whether stored identities expire a few minutes after they were saved rather than shortly
     * before their signature does: the "shortCacheExpiry" setting of the app's preferences.
     */
    public static boolean useShortCacheExpiry(Context context) {
        return Config.preferences(context).getBoolean("shortCacheExpiry", false);
    }
}
