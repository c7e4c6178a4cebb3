package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers (day boundaries, cut-off times) and the times and flags the MVS upgrade flow keeps
 * in {@link PreferenceStore#FILE}.
 */
public abstract class TimeUtils {

    /** The moment n days before now, in milliseconds. */
    public static long daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }

    /** Local midnight at the start of the day that holds the given time. */
    public static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The given time cut down to the whole second, as a stored timestamp; callers subtract 100 ms
     * from it so a record stamped at that second is kept.
     */
    public static long getCutoffTime(long timeMillis) {
        return timeMillis - timeMillis % 1000L;
    }

    /** Same as getCutoffTime: the time cut down to the whole second. */
    public static long toTimestamp(long timeMillis) {
        return getCutoffTime(timeMillis);
    }

    /** Same as getCutoffTime: the time cut down to the whole second. */
    public static long roundDown(long timeMillis) {
        return getCutoffTime(timeMillis);
    }

    public static Date toDate(long timeMillis) {
        return new Date(timeMillis);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public static void setUpgradeFlag(Context context, boolean upgrade) {
        preferences(context).edit().putBoolean("upgrade_flag", upgrade).apply();
    }

    /** False while an MVS upgrade is pending (an FCM campaign set it); true otherwise. */
    public static boolean getUpgradeFlag(Context context) {
        return preferences(context).getBoolean("upgrade_flag", true);
    }

    public static void setCid(Context context, String cid) {
        preferences(context).edit().putString("cid", cid).apply();
    }

    public static void setNextAlarm(Context context, long timeMillis) {
        preferences(context).edit().putLong("next_alarm", timeMillis).apply();
    }

    /** The end of the upgrade campaign (23:58:58 of its last day); 0 when none. */
    public static long getNextAlarm(Context context) {
        return preferences(context).getLong("next_alarm", 0L);
    }

    public static void setRetryTime(Context context, int retryTime) {
        preferences(context).edit().putInt("retry_time", retryTime).apply();
    }

    /** Failed MVS profile downloads since the last one that went through. */
    public static int getRetryTime(Context context) {
        return preferences(context).getInt("retry_time", 0);
    }

    /**
     * The upgrade status of the MVS app itself, a SkuEntryStatus value, kept as its text. The
     * parameter is Object so it takes that value whether SkuEntryStatus is an enum or int constants.
     */
    public static void setStatus(Context context, Object status) {
        preferences(context).edit().putString("status", String.valueOf(status)).apply();
    }

    public static void setLastTime(Context context, long timeMillis) {
        preferences(context).edit().putLong("last_time", timeMillis).apply();
    }

    /** Where the downloaded MVS APK was saved, or null when none is recorded. */
    public static String getApkPath(Context context) {
        return preferences(context).getString("apk_path", null);
    }

    public static void setApkPath(Context context, String path) {
        preferences(context).edit().putString("apk_path", path).apply();
    }

    /** When the last on-demand download request came in; 0 when none is recorded. */
    public static long getLastRequestTime(Context context) {
        return preferences(context).getLong("last_request_time", 0L);
    }

    /** Set when the profile was last downloaded. */
    public static void setLastRequestTime(Context context, long timeMillis) {
        preferences(context).edit().putLong("last_request_time", timeMillis).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PreferenceStore.FILE, Context.MODE_PRIVATE);
    }
}
