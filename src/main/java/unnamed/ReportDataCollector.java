/*
 * Builds one JSON object that holds five analytics record types, each read from AnalyticsStore for
 * the from–to range and keyed by its type constant.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** The device analytics records of the period: plug-ins, boots, package and setting changes, midnight snapshots. */
public abstract class ReportDataCollector {
    public static JSONObject collect(long from, long to, Context context) {
        AnalyticsStore store = new AnalyticsStore(context);
        try {
            JSONObject report = new JSONObject();
            for (String type : new String[]{AnalyticsStore.PLUGIN, AnalyticsStore.BOOT, AnalyticsStore.PACKAGE,
                    AnalyticsStore.SETTING, AnalyticsStore.MIDNIGHT}) {
                report.put(type, store.read(type, from, to));
            }
            return report;
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "ReportDataCollector: " + e);
            // Any failure while reading or putting gives null instead of a partial report, and the
            // finally block still closes the store.
            return null;
        } finally {
            store.close();
        }
    }
}
