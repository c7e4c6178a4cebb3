package unnamed;

import android.content.Context;

import org.json.JSONObject;

/** The connectivity changes (handovers) that the device analytics kept in the period. */
public abstract class HandoverInfoCollector {
    public static JSONObject collect(long from, long to, Context context) {
        AnalyticsStore store = new AnalyticsStore(context);
        try {
            return new JSONObject().put("handovers", store.read(AnalyticsStore.CONNECTION, from, to));
        } catch (Exception e) {
            Log2.error("SelfDiagnostics", "HandoverInfoCollector: " + e);
            return null;
        } finally {
            store.close();
        }
    }
}
