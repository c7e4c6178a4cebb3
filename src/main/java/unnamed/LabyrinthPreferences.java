package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the Labyrinth network collection keeps between broadcasts: its status, the last network
 * seen, the daily caps and the times of disconnects and uploads.
 */
public abstract class LabyrinthPreferences {
    public static final String FILE = "labyrinth_preferences";

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** 0 means collection is on; the status is -1 until the server sets it. */
    public static int getLabyrinthStatus(Context context) {
        return preferences(context).getInt("labyrinthStatus", -1);
    }

    public static boolean isWifiConnected(Context context) {
        return preferences(context).getBoolean("wifiConnected", false);
    }

    public static void setWifiConnected(Context context, boolean connected) {
        preferences(context).edit().putBoolean("wifiConnected", connected).apply();
    }

    public static boolean isNetworkDisconnected(Context context) {
        return preferences(context).getBoolean("networkDisconnected", false);
    }

    public static void setNetworkDisconnected(Context context, boolean disconnected) {
        preferences(context).edit().putBoolean("networkDisconnected", disconnected).apply();
    }

    public static int getLastNetworkType(Context context) {
        return preferences(context).getInt("lastNetworkType", -1);
    }

    public static void setLastNetworkType(Context context, int networkType) {
        preferences(context).edit().putInt("lastNetworkType", networkType).apply();
    }

    public static void setNetworkChangeCount(Context context, int count) {
        preferences(context).edit().putInt("networkChangeCount", count).apply();
    }

    public static void setLastConnectedTime(Context context, long time) {
        preferences(context).edit().putLong("lastConnectedTime", time).apply();
    }

    public static long getDisconnectTime(Context context) {
        return preferences(context).getLong("disconnectTime", 0L);
    }

    public static void setDisconnectTime(Context context, long time) {
        preferences(context).edit().putLong("disconnectTime", time).apply();
    }

    public static long getNoSignalAlarmTime(Context context) {
        return preferences(context).getLong("noSignalAlarmTime", 0L);
    }

    public static int getBroadcastCount(Context context) {
        return preferences(context).getInt("broadcastCount", 0);
    }

    public static void setBroadcastCount(Context context, int count) {
        preferences(context).edit().putInt("broadcastCount", count).apply();
    }

    public static long getBroadcastCapDate(Context context) {
        return preferences(context).getLong("broadcastCapDate", 0L);
    }

    public static void setBroadcastCapDate(Context context, long date) {
        preferences(context).edit().putLong("broadcastCapDate", date).apply();
    }

    public static void setUploadCapCount(Context context, int count) {
        preferences(context).edit().putInt("uploadCapCount", count).apply();
    }

    public static void setCapStatus(Context context, int status) {
        preferences(context).edit().putInt("capStatus", status).apply();
    }

    public static void setAlarmCapCount(Context context, int count) {
        preferences(context).edit().putInt("alarmCapCount", count).apply();
    }

    public static long getLastUploadTime(Context context) {
        return preferences(context).getLong("lastUploadTime", 0L);
    }

    public static long getServerCheckTime(Context context) {
        return preferences(context).getLong("serverCheckTime", 0L);
    }

    public static int getDayMod(Context context) {
        return preferences(context).getInt("dayMod", 0);
    }
}
