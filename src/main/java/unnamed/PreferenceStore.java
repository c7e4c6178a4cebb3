/*
 * Static helpers read and write the private "mvs_preferences" file, and every write is applied
 * asynchronously. The generic int and boolean getters take the caller's default. The download-flow
 * setters use the fixed keys "counter", "timestamp", "reason" and "trigger", and only the
 * timestamp has a getter here. None of the static helpers call the abstract getSharedPreferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file: plain values by key, and the counters, times and reasons of the
 * single-SKU download flow.
 */
public abstract class PreferenceStore {
    static final String FILE = "mvs_preferences";

    /** The preferences an instance reads and writes. */
    public abstract SharedPreferences getSharedPreferences();

    public static int getInt(Context context, String key, int defaultValue) {
        return preferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Overwrites the stored value and does not increment it. To count, read the current value
     * through getInt with the key "counter", add to it and store the sum.
     */
    public static void setCounter(Context context, int counter) {
        preferences(context).edit().putInt("counter", counter).apply();
    }

    public static void setTimestamp(Context context, long timeMillis) {
        preferences(context).edit().putLong("timestamp", timeMillis).apply();
    }

    /** The time setTimestamp stored last; 0 when none. */
    public static long getLastTimestamp(Context context) {
        return preferences(context).getLong("timestamp", 0L);
    }

    public static void setReason(Context context, String reason) {
        preferences(context).edit().putString("reason", reason).apply();
    }

    public static void setTrigger(Context context, String trigger) {
        preferences(context).edit().putString("trigger", trigger).apply();
    }

    /**
     * Opened on each call. Android caches SharedPreferences by name, so repeated calls share one
     * in-memory copy.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
