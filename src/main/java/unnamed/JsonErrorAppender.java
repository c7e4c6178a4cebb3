/*
 * Writes the outcome of an agent call into a JSON reply: SUCCESS when no exception is given,
 * otherwise the exception's result type name followed by each entry of its additional data.
 */
package unnamed;

import com.dorrotro.android.client.fidoagentapi.AppSDKException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** Puts an agent response's result type, and an error's details (vzFidoAgentErrCode/Msg), into its JSON. */
public abstract class JsonErrorAppender {
    public static void append(JSONObject json, AppSDKException fault) throws JSONException {
        if (fault == null) {
            json.put("ResultType", "SUCCESS");
            return;
        }
        json.put("ResultType", fault.getResultType().name());
        JsonObject details = fault.getAdditionalData();
        if (details != null) {
            for (Map.Entry<String, JsonElement> entry : details.entrySet()) {
                // A primitive goes in as its string form, so the number 5 becomes "5". An object
                // or array goes in as its JSON text. A key equal to "ResultType" would replace it.
                json.put(entry.getKey(), entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        }
    }
}
