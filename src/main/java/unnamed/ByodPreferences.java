package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * BYOD flags kept in the app's preferences; a flag that has been handled is marked processed.
 */
public abstract class ByodPreferences {
    public static final String FILE = "byod_preferences";

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static void markProcessed(Context context, String key) {
        preferences(context).edit().putBoolean(key + "_processed", true).apply();
    }
}
