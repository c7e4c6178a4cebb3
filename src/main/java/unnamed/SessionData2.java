package unnamed;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The FIDO agent's session data: the string pairs a calling app hands in (cookies, user, ...) and
 * gets back after the operation.
 */
public class SessionData2 {
    public HashMap<String, String> data = new HashMap<>();

    public SessionData2 put(String key, String value) {
        data.put(key, value);
        return this;
    }

    public String get(String key) {
        return data.get(key);
    }

    public int size() {
        return data.size();
    }

    public Map getData() {
        return data;
    }

    /** The pairs as a JSON object string. */
    public String toJson() {
        return new JSONObject(data).toString();
    }

    /** Takes the pairs of a map read from JSON (non-string values as their text). */
    public void setData(Map map) {
        data.clear();
        if (map != null) {
            for (Object entry : map.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                data.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
    }

    public HashMap<String, String> getDataMap() {
        return data;
    }
}
