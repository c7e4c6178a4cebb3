package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Advanced Calling state: the collection state that the upload server sets (0 = collect, 1 = off,
 * 3 = ask again after the server's date; -1 until the first answer), the daily broadcast cap, the
 * last setting seen and the upload times.
 */
public abstract class AcPreferences {
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("advance_calling", Context.MODE_PRIVATE);
    }

    public static int getAdvanceCallingState(Context context) {
        return preferences(context).getInt("advanceCallingState", -1);
    }

    /** The server's collection code ("c.s" of its answer) is the Advanced Calling state. */
    public static void setServerCode(Context context, int code) {
        preferences(context).edit().putInt("advanceCallingState", code).apply();
    }

    /** "c.d": when a state-3 device asks the server again. */
    public static void setServerTime(Context context, long time) {
        preferences(context).edit().putLong("nextServerCheckTime", time).apply();
    }

    public static long getNextServerCheckTime(Context context) {
        return preferences(context).getLong("nextServerCheckTime", 0L);
    }

    /** "m": the day modulus that spreads the daily uploads over the devices. */
    public static void setServerFlag(Context context, int flag) {
        preferences(context).edit().putInt("dayMod", flag).apply();
    }

    public static int getDayMod(Context context) {
        return Math.max(1, preferences(context).getInt("dayMod", 1));
    }

    public static int getBroadcastCount(Context context) {
        return preferences(context).getInt("broadcastCount", 0);
    }

    public static void setBroadcastCount(Context context, int count) {
        preferences(context).edit().putInt("broadcastCount", count).apply();
    }

    public static long getBroadcastDate(Context context) {
        return preferences(context).getLong("broadcastDate", 0L);
    }

    public static void setBroadcastDate(Context context, long date) {
        preferences(context).edit().putLong("broadcastDate", date).apply();
    }

    public static String getLastSettingKey(Context context) {
        return preferences(context).getString("lastSettingKey", "");
    }

    public static void setLastSettingKey(Context context, String key) {
        preferences(context).edit().putString("lastSettingKey", key).apply();
    }

    public static String getLastSettingValue(Context context) {
        return preferences(context).getString("lastSettingValue", "");
    }

    public static void setLastSettingValue(Context context, String value) {
        preferences(context).edit().putString("lastSettingValue", value).apply();
    }

    /** A random id for this install, made on first use. */
    public static String getUid(Context context) {
        String uid = preferences(context).getString("uid", null);
        if (uid == null) {
            uid = java.util.UUID.randomUUID().toString();
            preferences(context).edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public static long getLastUploadTime(Context context) {
        return preferences(context).getLong("lastUploadTime", 0L);
    }

    public static void setLastUploadTime(Context context, long time) {
        preferences(context).edit().putLong("lastUploadTime", time).apply();
    }
}
