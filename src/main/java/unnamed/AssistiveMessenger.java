package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends the guided-navigation answer (AssistiveResponse.getJson(1)) back on the live session. */
public abstract class AssistiveMessenger {
    public static void send(Context context, String xid, String cmd, String json) throws JSONException {
        JSONObject reply = SessionReply.start(xid, cmd);
        reply.put("response", new JSONObject(json));
        SessionReply.send(context, reply);
    }
}
