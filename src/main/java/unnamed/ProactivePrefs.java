/*
 * Every getter and setter goes through the private file "proactive_preferences", with one key per
 * value and writes applied asynchronously. ProactiveUploader writes the server's answer here, and
 * the charge measurement writes the sample array and the alarm fields. Readers see whatever the
 * last writer stored. Unset keys read as "nothing yet": 0 for times, status and check date, "[]"
 * for samples, and -1 for the starting battery level and charge time remaining.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Proactive battery analytics state: what the upload server decided (upload status 0 = collect and
 * upload, 1 = off, 2 = ask daily, 3 = ask after the check date; the MDN list "#NN#NN" or "#*"; the
 * day modulus), the charge samples waiting for upload (a JSON array) and the running 30-minute
 * charge measurement.
 */
public abstract class ProactivePrefs {
    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("proactive_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Clamped to at least 1 on read, so a stored 0 or -3 reads as 1. setDayMod stores the raw
     * value unchanged.
     */
    public static int getDayMod(Context context) {
        return Math.max(1, preferences(context).getInt("dayMod", 1));
    }

    public static void setDayMod(Context context, int dayMod) {
        preferences(context).edit().putInt("dayMod", dayMod).apply();
    }

    /** Every MDN ("#*") until the server names the last two digits it wants. */
    public static String getMdnList(Context context) {
        // Read back as the default for the "l" field of the upload answer, so a missing "l" keeps
        // this value.
        return preferences(context).getString("mdnList", "#*");
    }

    public static void setMdnList(Context context, String mdnList) {
        preferences(context).edit().putString("mdnList", mdnList).apply();
    }

    public static int getUploadStatus(Context context) {
        return preferences(context).getInt("uploadStatus", 0);
    }

    public static void setUploadStatus(Context context, int status) {
        preferences(context).edit().putInt("uploadStatus", status).apply();
    }

    public static long getCheckDate(Context context) {
        return preferences(context).getLong("checkDate", 0L);
    }

    public static void setCheckDate(Context context, long date) {
        preferences(context).edit().putLong("checkDate", date).apply();
    }

    public static long getLastUploadTime(Context context) {
        return preferences(context).getLong("lastUploadTime", 0L);
    }

    public static void setLastUploadTime(Context context, long time) {
        preferences(context).edit().putLong("lastUploadTime", time).apply();
    }

    /**
     * A JSON array string, "[]" when unset or after a successful upload. Callers parse it with new
     * JSONArray, so a stored value that is not an array makes them throw.
     */
    public static String getProactiveJson(Context context) {
        return preferences(context).getString("proactiveJson", "[]");
    }

    public static void setProactiveJson(Context context, String json) {
        preferences(context).edit().putString("proactiveJson", json).apply();
    }

    /**
     * True while a charge measurement is running. ProactiveDataGatherer clears it in its finally
     * block, so each alarm adds at most one sample.
     */
    public static boolean isAlarmActive(Context context) {
        return preferences(context).getBoolean("alarmActive", false);
    }

    public static void setAlarmActive(Context context, boolean active) {
        preferences(context).edit().putBoolean("alarmActive", active).apply();
    }

    public static long getAlarmStartTime(Context context) {
        return preferences(context).getLong("alarmStartTime", 0L);
    }

    public static void setAlarmStartTime(Context context, long time) {
        preferences(context).edit().putLong("alarmStartTime", time).apply();
    }

    /**
     * -1 when no level has been stored since the preferences were created.
     */
    public static int getBatteryLevelAtStart(Context context) {
        return preferences(context).getInt("batteryLevelAtStart", -1);
    }

    public static void setBatteryLevelAtStart(Context context, int level) {
        preferences(context).edit().putInt("batteryLevelAtStart", level).apply();
    }

    /**
     * -1 when never set, which the gatherer copies into a sample unchanged.
     */
    public static long getChargeTimeRemaining(Context context) {
        return preferences(context).getLong("chargeTimeRemaining", -1L);
    }

    public static void setChargeTimeRemaining(Context context, long time) {
        preferences(context).edit().putLong("chargeTimeRemaining", time).apply();
    }
}
