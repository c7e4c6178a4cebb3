package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The save times of the self-diagnostics' current data. getLastSaveTime is the save before the
 * latest one, where the current usage period starts (the latest save, made just before the period
 * is read, is its end); -1 until two saves were made.
 */
public abstract class LastSaveTimeStore {
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("self_diagnostics", Context.MODE_PRIVATE);
    }

    public static long getLastSaveTime(Context context) {
        return preferences(context).getLong("previousSaveTime", -1L);
    }

    public static void onSaved(Context context, long time) {
        SharedPreferences preferences = preferences(context);
        preferences.edit().putLong("previousSaveTime", preferences.getLong("saveTime", -1L))
                .putLong("saveTime", time).apply();
    }
}
