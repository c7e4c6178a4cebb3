/*
 * Serializes a ResultVisitor's SpcRequest2 entries into a JSON array string for a request body
 * whose content type is application/json. buildBody walks the values of request.getRequests() and
 * converts each one with toJsonObject. That method writes the action name, the request id and
 * every parameter, with each key passed through KeyNames.key. A JSONException is wrapped in a
 * RequestBodyException that keeps the request.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestBodies {

    public static String buildBody(ResultVisitor request) throws RequestBodyException {
        if (request == null) {
            throw new RequestBodyException("null request", null, null);
        }

        try {
            JSONArray allRequests = new JSONArray();
            // Array order follows the iteration order of the map's values.
            for (SpcRequest2 oneSpcRequest : (Collection<SpcRequest2>) request.getRequests().values()) {
                JSONObject oneRequest = toJsonObject(oneSpcRequest);
                allRequests.put(oneRequest);
            }
            return allRequests.toString();
        } catch (JSONException e) {
            throw new RequestBodyException("error constructing post body", e, request);
        }
    }

    public static JSONObject toJsonObject(SpcRequest2 oneSpcRequest) throws JSONException {
        JSONObject oneRequest = new JSONObject();
        oneRequest.put(KeyNames.key("action-name"), oneSpcRequest.getActionName());
        oneRequest.put(KeyNames.key("request-id"), oneSpcRequest.getRequestId());
        // Keys are cast to String, so a non-String key throws ClassCastException, which is not
        // wrapped.
        for (Map.Entry oneParam : (Set<Map.Entry>) oneSpcRequest.getParams().entrySet()) {
            Object value = oneParam.getValue();
            // Java arrays go through JSONArray's array constructor so they serialize as JSON
            // lists; other values, null included, are passed to put as they are.
            if (value != null && value.getClass().isArray()) {
                JSONArray jArray = new JSONArray(value);
                oneRequest.put(KeyNames.key((String) oneParam.getKey()), jArray);
            } else {
                oneRequest.put(KeyNames.key((String) oneParam.getKey()), oneParam.getValue());
            }
        }
        return oneRequest;
    }

    public static String getContentType() {
        return "application/json";
    }

    public static class RequestBodyException extends LoginException {
        /**
         * Set to null when buildBody rejects a null request.
         */
        public final ResultVisitor request;

        public RequestBodyException(String msg, Throwable cause, ResultVisitor request) {
            super(msg, cause);
            this.request = request;
        }
    }

}
