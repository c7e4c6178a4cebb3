package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** Wi-Fi state and its battery use; see BatteryUsageCollector for why past periods are empty. */
public abstract class WifiUsageCollector {
    public static JSONObject collectWifiUsage(long from, long to, Context context) {
        try {
            return new JSONObject().put("currentlyenabled", TimeUtils.isWifiEnabled(context))
                    .put("WifiBatteryUsage", collectWifiBatteryUsage(from, to, context));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject collectWifiBatteryUsage(long from, long to, Context context) {
        return BatteryUsageCollector.emptySeries();
    }
}
