/*
 * Turns the stored display snapshots into parallel time and value arrays for one setting. The
 * three public collectors differ only in the snapshot key they pass to series. series reads the
 * AnalyticsStore and closes it on every exit.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/** The display settings over time, from the snapshots that DisplaySettingsStore kept: {"time":[...],"value":[...]}. */
public abstract class DisplayUsageCollector {
    static JSONObject series(long from, long to, Context context, String key) {
        AnalyticsStore store = new AnalyticsStore(context);
        try {
            JSONArray snapshots = store.read(DisplaySettingsStore.DISPLAY, from, to);
            JSONArray times = new JSONArray();
            JSONArray values = new JSONArray();
            // Index i of time and value always describe the same snapshot. Any read or JSON
            // failure, including a snapshot without the requested key, makes the whole result null
            // rather than partial.
            for (int i = 0; i < snapshots.length(); i++) {
                times.put(snapshots.getJSONObject(i).getLong("time"));
                values.put(snapshots.getJSONObject(i).get(key));
            }
            return new JSONObject().put("time", times).put("value", values);
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "DisplayUsageCollector: " + e);
            return null;
        } finally {
            store.close();
        }
    }

    public static JSONObject collectBrightness(long from, long to, Context context) {
        return series(from, to, context, "brightness");
    }

    public static JSONObject collectTimeout(long from, long to, Context context) {
        return series(from, to, context, "timeout");
    }

    public static JSONObject collectLiveWallpaper(long from, long to, Context context) {
        return series(from, to, context, "livewallpaper");
    }
}
