/*
 * Callers fill one org.json object through the typed put methods and read it back as JSON text
 * through either string method; every put goes through one private helper.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON upload body built field by field. */
public class DataPayload {
    public final JSONObject json = new JSONObject();

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putJson(String key, JSONObject value) {
        put(key, value);
    }

    /**
     * On a JSONException the pair is logged and not stored, and the caller sees no error.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log2.error("DataPayload", e.toString());
        }
    }

    public String toDebugString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
