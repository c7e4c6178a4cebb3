package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the carrier default-profile part: the fetched profile ("updatedProfile") and the
 * values of the profile applied last.
 */
public abstract class CarrierPreferences {
    static final String FILE = "carrier_profile";

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
