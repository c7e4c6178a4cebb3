package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The basic-phone download state: the SDK level seen at the last boot (a higher one marks a system
 * update) and the times of the last app download, the next allowed retry and the last profile
 * check. 0 means none.
 */
public abstract class BasicPhonePrefs {
    private static final String FILE = "basic_phone_prefs";

    public static int getSavedSdkInt(Context context) {
        return preferences(context).getInt("sdk_int", 0);
    }

    public static void saveSdkInt(Context context, int sdkInt) {
        preferences(context).edit().putInt("sdk_int", sdkInt).apply();
    }

    /** When all apps of the profile were last downloaded and handed to the installer. */
    public static long getDownloadTime(Context context) {
        return preferences(context).getLong("download_time", 0L);
    }

    public static void setDownloadTime(Context context, long timeMillis) {
        preferences(context).edit().putLong("download_time", timeMillis).apply();
    }

    /** No download is tried before this time. */
    public static long getRetryTime(Context context) {
        return preferences(context).getLong("retry_time", 0L);
    }

    public static void setRetryTime(Context context, long timeMillis) {
        preferences(context).edit().putLong("retry_time", timeMillis).apply();
    }

    public static void setCheckTime(Context context, long timeMillis) {
        preferences(context).edit().putLong("check_time", timeMillis).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
