package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Battery use by part and by app over past periods. The phone's battery statistics are not open to
 * apps, so the past periods are empty ({"from":[],"to":[],"percent":[]}); the service adds the
 * current period from its own usage list. GPS use comes from the days that AppUsageStore kept.
 */
public abstract class BatteryUsageCollector {
    static JSONObject emptySeries() {
        try {
            return new JSONObject().put("from", new JSONArray()).put("to", new JSONArray()).put("percent", new JSONArray());
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject collectIdleUsage(long from, long to, Context context) {
        return emptySeries();
    }

    public static JSONObject collectBluetoothUsage(long from, long to, Context context) {
        return emptySeries();
    }

    public static JSONObject collectPhoneUsage(long from, long to, Context context) {
        return emptySeries();
    }

    public static JSONObject collectCellularUsage(long from, long to, Context context) {
        return emptySeries();
    }

    public static JSONObject collectPartialWakelockUsage(long from, long to, Context context) {
        return emptySeries();
    }

    public static JSONObject collectFullWakelockUsage(long from, long to, Context context) {
        return emptySeries();
    }

    public static JSONObject collectAppUsage(long from, long to, Context context) {
        try {
            return new JSONObject().put("from", new JSONArray()).put("to", new JSONArray()).put("usage", new JSONArray());
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject collectGpsUsage(long from, long to, Context context) {
        try {
            return new AppUsageStore(context).readGpsUsage(from, to);
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "collectGpsUsage: " + e);
            return null;
        }
    }
}
