package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Wi-Fi calling feature's stored state (PREF_KEY_* keys): notification times, types and
 * reasons, alert flags, the last upload time. Unset keys read as "", 0 and false.
 */
public abstract class PrefStore {
    private static final String NAME = "self_wifi_calling";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
