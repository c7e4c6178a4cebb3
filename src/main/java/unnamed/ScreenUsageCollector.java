/*
 * Sums the foreground time of every package in the system's aggregated usage stats for the from–to
 * range and returns that total with the range as JSON.
 */
package unnamed;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import org.json.JSONObject;

/** How long apps were in the foreground between from and to, from the system's usage stats. */
public abstract class ScreenUsageCollector {
    public static JSONObject collect(long from, long to, Context context) {
        try {
            long total = 0;
            for (UsageStats stat : ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
                    .queryAndAggregateUsageStats(from, to).values()) {
                total += stat.getTotalTimeInForeground();
            }
            return new JSONObject().put("from", from).put("to", to).put("foregroundtime", total);
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "ScreenUsageCollector: " + e);
            // Any exception, including a null service from getSystemService, gives null instead of
            // a zero total.
            return null;
        }
    }
}
