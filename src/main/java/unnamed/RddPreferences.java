/*
 * Reads and writes the remote diagnostics state as plain keys in one private preferences file.
 * Every write goes through the put helpers, which use apply, so later reads see the value at once
 * while the disk write happens in the background. When a key is absent, reads give a fixed
 * default: false, 0, null or an empty string, depending on the getter.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remote device diagnostics state kept in one preferences file: registration, the device
 * identifiers of the last registration, the wake-up message details and the analytics marks.
 */
public abstract class RddPreferences {
    /**
     * Every getter and setter here uses this one file, so any other code reading these keys must
     * open it by this name.
     */
    public static final String FILE = "rdd_preferences";

    /**
     * Private mode: only this app can open the file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Each helper opens its own editor and applies a single key, so two writes are two separate
     * edits rather than one atomic change.
     */
    static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // ---- registration

    public static boolean isRegistered(Context context) {
        return prefs(context).getBoolean("registered", false);
    }

    public static void saveRegistered(Context context, boolean registered) {
        putBoolean(context, "registered", registered);
    }

    /** The time of the last registration attempt, 0 when none was made. */
    public static long getLastRegistrationAttempt(Context context) {
        return prefs(context).getLong("lastRegistrationTime", 0L);
    }

    public static void saveLastRegistrationTime(Context context, long time) {
        putLong(context, "lastRegistrationTime", time);
    }

    public static void setRegistrationPending(Context context, boolean pending) {
        putBoolean(context, "registrationPending", pending);
    }

    public static void setPendingTrigger(Context context, String trigger) {
        putString(context, "pendingTrigger", trigger);
    }

    public static void setDeviceInfoChangedFlag(Context context, boolean changed) {
        putBoolean(context, "deviceInfoChanged", changed);
    }

    /** Set by the server; while set the device neither connects nor reports. */
    public static boolean isPermanentlyDisabled(Context context) {
        return prefs(context).getBoolean("permanentlyDisabled", false);
    }

    public static void setPermanentlyDisabled(Context context, boolean disabled) {
        putBoolean(context, "permanentlyDisabled", disabled);
    }

    // ---- identifiers saved at registration

    public static void saveMdn(Context context, String mdn) {
        putString(context, "mdn", mdn);
    }

    /**
     * Returns the MDN from saveMdn, or null when none has been saved. The lastMdn written by
     * setLastMdn is a separate key.
     */
    public static String getStoredMdn(Context context) {
        return prefs(context).getString("mdn", null);
    }

    public static void saveImsi(Context context, String imsi) {
        putString(context, "imsi", imsi);
    }

    public static void saveIccid(Context context, String iccid) {
        putString(context, "iccid", iccid);
    }

    public static void saveSecondMdn(Context context, String mdn) {
        putString(context, "mdn2", mdn);
    }

    public static void saveSecondImsi(Context context, String imsi) {
        putString(context, "imsi2", imsi);
    }

    public static void saveSecondIccid(Context context, String iccid) {
        putString(context, "iccid2", iccid);
    }

    /** The MDN seen when registration was last started. */
    public static void setLastMdn(Context context, String mdn) {
        putString(context, "lastMdn", mdn);
    }

    /** The IMEI (or MEID) seen when registration was last started; read back when the device gives none. */
    public static void setLastImei(Context context, String imeiOrMeid) {
        putString(context, "lastImei", imeiOrMeid);
    }

    /**
     * Returns the value setLastImei stored, or null when none was saved.
     */
    public static String getImei(Context context) {
        return prefs(context).getString("lastImei", null);
    }

    /**
     * Reads the same lastImei key as getImei, so both return whatever setLastImei stored last.
     */
    public static String getMeid(Context context) {
        return prefs(context).getString("lastImei", null);
    }

    public static void setSecondaryDeviceId(Context context, String deviceId) {
        putString(context, "deviceId2", deviceId);
    }

    /**
     * Written under lastImsi2, which is a different key from the imsi2 that saveSecondImsi uses.
     */
    public static void setSecondaryImsi(Context context, String imsi) {
        putString(context, "lastImsi2", imsi);
    }

    public static void saveOsVersion(Context context, String version) {
        putString(context, "osVersion", version);
    }

    public static void saveAppVersionName(Context context, String version) {
        putString(context, "appVersionName", version);
    }

    /**
     * Stored as a string, unlike the int that saveMvmVersionCode keeps. Reading this key with
     * getInt would throw ClassCastException.
     */
    public static void saveAppVersionCode(Context context, String version) {
        putString(context, "appVersionCode", version);
    }

    public static void saveIgnoringBatteryOptimizations(Context context, boolean ignoring) {
        putBoolean(context, "ignoringBatteryOptimizations", ignoring);
    }

    public static void saveMvmVersionCode(Context context, int version) {
        putInt(context, "mvmVersionCode", version);
    }

    // ---- wake-up message and live session

    public static void setWakeUpPending(Context context, boolean pending) {
        putBoolean(context, "wakeUpPending", pending);
    }

    public static void setBootRetryPending(Context context, boolean pending) {
        putBoolean(context, "bootRetryPending", pending);
    }

    public static void setLongCode(Context context, String longCode) {
        putString(context, "longCode", longCode);
    }

    /**
     * Stores whatever the caller passes unchanged; getSite returns it as is, and null until it is
     * first set.
     */
    public static void setSite(Context context, String site) {
        putString(context, "site", site);
    }

    /** The report site ("e" or "w") of the last wake-up message. */
    public static String getSite(Context context) {
        return prefs(context).getString("site", null);
    }

    public static void setWapTokenReceived(Context context, boolean received) {
        putBoolean(context, "wapTokenReceived", received);
    }

    /**
     * Set back to false by RddConnectionClient.onConnectionEstablished when a session comes up.
     */
    public static void setDisconnected(Context context, boolean disconnected) {
        putBoolean(context, "disconnected", disconnected);
    }

    /** When the last live session was established, 0 when never. */
    public static long getLastConnectionTime(Context context) {
        // Written by RddConnectionClient.onConnectionEstablished with the wall-clock time in
        // milliseconds at the start of each session.
        return prefs(context).getLong("lastConnectionTime", 0L);
    }

    public static void saveLastConnectionTime(Context context, long time) {
        putLong(context, "lastConnectionTime", time);
    }

    /** The session server's address given by the server, null until it gives one. */
    public static String getDashboardUrl(Context context) {
        return prefs(context).getString("dashboardUrl", null);
    }

    /**
     * Once saved, RddConnectionClient.getDashboardUrl uses this value instead of its built-in
     * default.
     */
    public static void saveDashboardUrl(Context context, String url) {
        putString(context, "dashboardUrl", url);
    }

    // ---- outgoing-call permission prompt

    public static void setTransparentActivityStarted(Context context, boolean started) {
        // isOutgoingCallPromptDisabled reads this same key, so passing false lets the prompt start
        // again.
        putBoolean(context, "transparentActivityStarted", started);
    }

    /** The prompt is shown once: after the activity has run it is not started again. */
    public static boolean isOutgoingCallPromptDisabled(Context context) {
        return prefs(context).getBoolean("transparentActivityStarted", false);
    }

    // ---- analytics marks

    public static void saveBatteryLevelOnPlug(Context context, int level) {
        // Kept as an int under its own key, apart from the unplug level, so both values stay until
        // each is overwritten.
        putInt(context, "batteryLevelOnPlug", level);
    }

    public static void saveBatteryLevelOnUnplug(Context context, int level) {
        putInt(context, "batteryLevelOnUnplug", level);
    }

    public static void saveUnplugTime(Context context, long time) {
        // The time is saved exactly as the caller passes it; no unit conversion is done here.
        putLong(context, "unplugTime", time);
    }

    public static void saveShutdownTime(Context context, long time) {
        putLong(context, "shutdownTime", time);
    }

    public static String getLastAction(Context context) {
        // Returns an empty string rather than null when nothing was saved, so callers can compare
        // without a null check.
        return prefs(context).getString("lastAction", "");
    }

    public static void saveLastAction(Context context, String action) {
        putString(context, "lastAction", action);
    }

    public static String getLastPackageName(Context context) {
        // Uses the same empty-string default as getLastAction.
        return prefs(context).getString("lastPackageName", "");
    }

    public static void saveLastPackageName(Context context, String packageName) {
        putString(context, "lastPackageName", packageName);
    }

    public static long getPreviousReceiveTime(Context context) {
        // Returns what saveReceiveTime last stored, or 0 if it was never called. To get the
        // previous time, read this before saving the new one.
        return prefs(context).getLong("receiveTime", 0L);
    }

    public static void saveReceiveTime(Context context, long time) {
        putLong(context, "receiveTime", time);
    }
}
