/*
 * Turns a connectivity-change intent into a CONNECTION analytics record holding network type,
 * subtype and state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/** Keeps a connectivity change (type, subtype, state) that RDDAnalyticsConnectionReceiver saw. */
public class ConnectionIntentHandler {
    public final Context context;

    public ConnectionIntentHandler(Context context) {
        this.context = context;
    }

    public void handle(Intent intent) {
        try {
            JSONObject data = new JSONObject();
            // A missing extra gives null, and JSONObject.put with null removes the key, so that
            // field is left out.
            data.put("networkType", intent.getStringExtra("networkType"));
            data.put("networkSubType", intent.getStringExtra("networkSubType"));
            data.put("networkState", intent.getStringExtra("networkState"));
            // Trigger defaults to 4 and time to now when absent; any exception is only logged, so
            // handle never throws.
            AnalyticsStore.record(context, AnalyticsStore.CONNECTION, intent.getIntExtra("TRIGGER", 4),
                    intent.getLongExtra("CURRENTTIME", System.currentTimeMillis()), data);
        } catch (Exception e) {
            Log2.error("RDD_Analytics", "ConnectionIntentHandler: " + e);
        }
    }
}
