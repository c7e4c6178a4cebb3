package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** A reply to a server request of the live session: {"xid","cmd", ...} on one line. */
abstract class SessionReply {
    static JSONObject start(String xid, String cmd) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("xid", xid);
        reply.put("cmd", cmd);
        return reply;
    }

    static void send(Context context, JSONObject reply) {
        RddConnectionClient.sendMessage(context, reply.toString());
    }
}
