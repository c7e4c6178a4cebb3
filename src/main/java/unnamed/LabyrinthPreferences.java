/*
 * Keeps all persistent state of the collection in one private SharedPreferences file, through
 * typed get and set pairs. Every setter uses apply(): the in-memory value changes at once, so a
 * getter called right after sees it, and the disk write happens later. Each getter supplies the
 * value read before anything is stored, for example -1 for status and last network type, 0 for
 * times and 500 for threshold. The setters that store the server's reply are named after its
 * fields, not after the key they write: setStatus writes labyrinthStatus, setTimestamp writes
 * serverCheckTime and setCount writes dayMod.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the Labyrinth network collection keeps between broadcasts: its status, the last network
 * seen, the daily caps and the times of disconnects and uploads.
 */
public abstract class LabyrinthPreferences {
    /**
     * All stored values live under this file name; another name starts from the defaults.
     */
    public static final String FILE = "labyrinth_preferences";

    /**
     * Android keeps one SharedPreferences instance per name in a process, so calling this for each
     * access does not reopen the file.
     */
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** 0 means collection is on; the status is -1 until the server sets it. */
    public static int getLabyrinthStatus(Context context) {
        // This is the same key that setStatus writes from the server reply.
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
        // -1 means no mobile subtype has been stored yet. LabyrinthActivity shows it as it is.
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
        // 0 means no disconnect is recorded. LabyrinthIntentHandler measures an outage only when
        // this is not 0, then sets it back to 0.
        return preferences(context).getLong("disconnectTime", 0L);
    }

    public static void setDisconnectTime(Context context, long time) {
        preferences(context).edit().putLong("disconnectTime", time).apply();
    }

    public static long getNoSignalAlarmTime(Context context) {
        // 0 means no check is pending. Since 0 is never ahead of the current time,
        // scheduleNoSignalCheck given 0 schedules a new check.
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
        // 0 means never uploaded. LabyrinthStore.readRecentData selects events with time greater
        // than this, so with 0 every event with a positive time counts as recent.
        return preferences(context).getLong("lastUploadTime", 0L);
    }

    public static long getServerCheckTime(Context context) {
        // Written by setTimestamp from the server's "c.d".
        return preferences(context).getLong("serverCheckTime", 0L);
    }

    /** The server's day modulus ("m"); 1, every day, until it answers. */
    public static int getDayMod(Context context) {
        // Math.max turns a stored 0 or negative value into 1, for example a stored 0 reads as 1,
        // so a modulo by this value can never divide by zero.
        return Math.max(1, preferences(context).getInt("dayMod", 1));
    }

    public static void setLastUploadTime(Context context, long time) {
        preferences(context).edit().putLong("lastUploadTime", time).apply();
    }

    public static void setNoSignalAlarmTime(Context context, long time) {
        preferences(context).edit().putLong("noSignalAlarmTime", time).apply();
    }

    // ---- what the upload server answers ({c:{s,d},e:{i,k},m,w,t})

    /** "c.s": the collection status that the collector and the screen read. */
    public static void setStatus(Context context, int status) {
        // Because getLabyrinthStatus reads this key, a server status of 0 turns the screen's
        // Collection line to "on".
        preferences(context).edit().putInt("labyrinthStatus", status).apply();
    }

    /** "c.d" of status 3: when to ask the server again. */
    public static void setTimestamp(Context context, long time) {
        preferences(context).edit().putLong("serverCheckTime", time).apply();
    }

    /** "m": the day modulus. */
    public static void setCount(Context context, int count) {
        // Stored as the server sends it; getDayMod raises values below 1 to 1 when reading.
        preferences(context).edit().putInt("dayMod", count).apply();
    }

    public static void setWindow(Context context, int window) {
        preferences(context).edit().putInt("window", window).apply();
    }

    public static void setTimeout(Context context, long timeout) {
        preferences(context).edit().putLong("timeout", timeout).apply();
    }

    public static void setIdentifier(Context context, String identifier) {
        preferences(context).edit().putString("identifier", identifier).apply();
    }

    public static void setKey(Context context, String key) {
        preferences(context).edit().putString("key", key).apply();
    }

    public static void setLastStatus(Context context, int status) {
        preferences(context).edit().putInt("lastStatus", status).apply();
    }

    public static void setLastTimestamp(Context context, long time) {
        preferences(context).edit().putLong("lastTimestamp", time).apply();
    }

    public static void setLastAttempt(Context context, long time) {
        preferences(context).edit().putLong("lastAttempt", time).apply();
    }

    public static int getThreshold(Context context) {
        // Reads 500 until a value is stored under "threshold".
        return preferences(context).getInt("threshold", 500);
    }

    /** Not 0 once collection was switched off; an upload without data then says so. */
    public static int getDisabledFlag(Context context) {
        return preferences(context).getInt("disabledFlag", 0);
    }

    public static void setDisabledFlag(Context context, int flag) {
        // LabyrinthUtils.onCollectionDisabled writes 1 here.
        preferences(context).edit().putInt("disabledFlag", flag).apply();
    }
}
