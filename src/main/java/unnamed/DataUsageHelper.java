package unnamed;

import android.content.Context;
import android.net.TrafficStats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the server's data-usage request on the live session: the device's data counters since
 * boot (code DU000), or the user's refusal (DU001).
 */
public class DataUsageHelper {
    public static void report(String cmd, String xid, String code, Context context) {
        try {
            JSONObject reply = SessionReply.start(xid, cmd);
            reply.put("code", code);
            SessionReply.send(context, reply);
        } catch (JSONException e) {
            Log2.error("DataUsageHelper: " + e.getMessage());
        }
    }

    public void send(String cmd, String xid, Context context) throws JSONException {
        JSONObject reply = SessionReply.start(xid, cmd);
        reply.put("code", "DU000");
        reply.put("mobileRx", TrafficStats.getMobileRxBytes());
        reply.put("mobileTx", TrafficStats.getMobileTxBytes());
        reply.put("totalRx", TrafficStats.getTotalRxBytes());
        reply.put("totalTx", TrafficStats.getTotalTxBytes());
        SessionReply.send(context, reply);
    }
}
