/*
 * Turns a JSON array of flat objects into an ActionBatchRequest holding one SpcResponse per
 * object, or into a malformed ErrorResult when the text is null, empty, an empty array or not
 * parseable.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRecordParser {
    public static Object getMimeType() {
        return "application/json";
    }

    public static NetworkResult parseRecords(String jsonRecords) {
        NetworkResult actionBatchRequest;
        // Null or empty text yields an error with no cause, before any JSON parsing.
        if (ByteUtils.isNullOrEmpty(jsonRecords)) {
            return new ErrorResult(ErrorResult.ErrorType.malformed, null);
        }
        try {
            JSONArray array = new JSONArray(jsonRecords);
            if (array.length() == 0) {
                return new ErrorResult(ErrorResult.ErrorType.malformed, null);
            }

            SpcResponse[] responses = new SpcResponse[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // An element that is not a JSON object fails this cast with ClassCastException,
                // which the JSONException handler below does not catch.
                JSONObject json = (JSONObject) array.get(i);
                Hashtable titleFields = new Hashtable<>(json.length());
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // If two JSON keys map to the same key, the one iterated later overwrites the
                    // earlier.
                    titleFields.put(ResponseKeys.fromJsonKey(key), json.getString(key));
                }
                responses[i] = new SpcResponse(titleFields);
            }
            actionBatchRequest = new ActionBatchRequest(responses);
            return actionBatchRequest;
        } catch (JSONException e) {
            actionBatchRequest = new ErrorResult(ErrorResult.ErrorType.malformed, e);
        }
        return actionBatchRequest;
    }
}
