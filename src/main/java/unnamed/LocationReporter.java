/*
 * Builds a reply to a location command. The reply is begun by SessionReply.start with the
 * command's xid and cmd, then gets the caller's gps and network flags and a result code, and goes
 * out through SessionReply.send. reportLocation sends LR000 with coordinates, accuracy, provider
 * and fix time, or LR002 when no location is given. reportFailure sends a code chosen by the
 * caller. A JSONException is only logged, so no reply is sent.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/** Answers the server's location request on the live session: the location, or a failure code (LR00x). */
public abstract class LocationReporter {
    public static void reportLocation(Context context, String xid, String cmd, Location location, boolean gps, boolean network) {
        try {
            JSONObject reply = providers(SessionReply.start(xid, cmd), gps, network);
            if (location == null) {
                reply.put("code", "LR002");
            } else {
                reply.put("code", "LR000");
                reply.put("lat", location.getLatitude());
                reply.put("lon", location.getLongitude());
                reply.put("acc", location.getAccuracy());
                reply.put("provider", location.getProvider());
                // Fix time in milliseconds since the Unix epoch, as Location reports it.
                reply.put("time", location.getTime());
            }
            SessionReply.send(context, reply);
        } catch (JSONException e) {
            Log2.error("LocationReporter: " + e.getMessage());
        }
    }

    public static void reportFailure(Context context, String xid, String cmd, String code, boolean gps, boolean network) {
        try {
            JSONObject reply = providers(SessionReply.start(xid, cmd), gps, network);
            reply.put("code", code);
            SessionReply.send(context, reply);
        } catch (JSONException e) {
            Log2.error("LocationReporter: " + e.getMessage());
        }
    }

    /**
     * The flags are added first, so every reply, success or failure, carries both.
     */
    static JSONObject providers(JSONObject reply, boolean gps, boolean network) throws JSONException {
        reply.put("gps", gps);
        reply.put("net", network);
        return reply;
    }
}
