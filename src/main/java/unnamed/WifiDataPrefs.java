/*
 * Static getters and setters for the Wi-Fi data collection state. All of the state is held in one
 * private SharedPreferences file, which preferences(context) looks up again on every call, so
 * callers keep no handle between calls. Every setter commits with apply(), which changes the
 * in-memory values at once and writes to disk in the background. Missing keys fall back to fixed
 * defaults: -1 for the status, 0 for times and dates, and null for most strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wi-Fi data collection state: the status that the upload server sets (0 = collect, 1 = off,
 * 3 = ask again after the next check date; -1 until its first answer), the server's id, key and
 * time, the upload times and the last Wi-Fi network and connection event seen.
 */
public abstract class WifiDataPrefs {
    /**
     * Public so other code can read or edit the same file; MODE_PRIVATE keeps the file to this
     * app.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("wifi_data_preferences", Context.MODE_PRIVATE);
    }

    public static int getCollectionStatus(Context context) {
        // Returns -1 until a status is first stored, a value none of the server statuses uses, so
        // callers can tell that no answer has come yet.
        return preferences(context).getInt("collectionStatus", -1);
    }

    public static void setCollectionStatus(Context context, int status) {
        preferences(context).edit().putInt("collectionStatus", status).apply();
    }

    public static long getNextCheckDate(Context context) {
        // An unset date reads as 0, which is earlier than any current epoch time.
        return preferences(context).getLong("nextCheckDate", 0L);
    }

    public static void setNextCheckDate(Context context, long date) {
        preferences(context).edit().putLong("nextCheckDate", date).apply();
    }

    public static long getLastUploadTime(Context context) {
        return preferences(context).getLong("lastUploadTime", 0L);
    }

    public static void setLastUploadTime(Context context, long time) {
        preferences(context).edit().putLong("lastUploadTime", time).apply();
    }

    public static void setLastUploadAttempt(Context context, long time) {
        preferences(context).edit().putLong("lastUploadAttempt", time).apply();
    }

    public static String getServerId(Context context) {
        // Null until the server's id is first stored; the key getter below behaves the same way.
        return preferences(context).getString("serverId", null);
    }

    public static void setServerId(Context context, String id) {
        preferences(context).edit().putString("serverId", id).apply();
    }

    public static String getServerKey(Context context) {
        return preferences(context).getString("serverKey", null);
    }

    public static void setServerKey(Context context, String key) {
        preferences(context).edit().putString("serverKey", key).apply();
    }

    public static void setServerTime(Context context, long time) {
        preferences(context).edit().putLong("serverTime", time).apply();
    }

    public static String getLastSsid(Context context) {
        return preferences(context).getString("lastSsid", null);
    }

    public static void setLastSsid(Context context, String ssid) {
        preferences(context).edit().putString("lastSsid", ssid).apply();
    }

    public static String getLastBssid(Context context) {
        return preferences(context).getString("lastBssid", null);
    }

    public static void setLastBssid(Context context, String bssid) {
        preferences(context).edit().putString("lastBssid", bssid).apply();
    }

    public static String getLastConnectionState(Context context) {
        // The only string getter here with a non-null default, so its result can be compared
        // without a null check.
        return preferences(context).getString("lastConnectionState", "");
    }

    public static void setLastConnectionState(Context context, String state) {
        preferences(context).edit().putString("lastConnectionState", state).apply();
    }

    public static long getLastConnectionTime(Context context) {
        return preferences(context).getLong("lastConnectionTime", 0L);
    }

    public static void setLastConnectionTime(Context context, long time) {
        preferences(context).edit().putLong("lastConnectionTime", time).apply();
    }
}
