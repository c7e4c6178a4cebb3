package unnamed;

import android.content.Context;

/** Keeps whether the AVS sync has its network connection in use (prefs AVSPrefs, key apnActive). */
public abstract class ApnController {
    public static void setActive(Context context, boolean active) {
        context.getSharedPreferences("AVSPrefs", Context.MODE_PRIVATE).edit().putBoolean("apnActive", active).apply();
    }
}
