/*
 * Turns a Throwable and its cause chain into a JSON array string, and rebuilds such a string into
 * a chain of AppSDKRemoteException objects. serializeException walks the exception and its causes,
 * writing one object per exception with its class name, message and a stackTrace array built by
 * serializeStackTrace. parseExceptionChain reads the array from its last element to its first,
 * using parseException and parseStackTrace to rebuild each level. Both the number of exceptions
 * and the number of frames are capped when writing.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.fidoagentapi.AppSDKRemoteException;

import java.util.HashSet;
import java.util.Set;

public abstract class ExceptionSerializer {
    public static final String TAG = "uJ";

    public static JsonArray serializeStackTrace(StackTraceElement[] st) {
        JsonArray stArr = new JsonArray();
        
        if (st == null) return stArr;

        for (StackTraceElement ste: st) {
            // The check runs before adding, so 26 frames are kept: when the 27th frame comes, the
            // size is already 26 and the loop stops.
            if (stArr.size() > 25) {
                DebugLog.warn(TAG, "max call stack depth reached. skipping remainder.");
                break;
            }
            JsonObject steObj = new JsonObject();
            steObj.addProperty("className", ste.getClassName());
            steObj.addProperty("methodName", ste.getMethodName());
            steObj.addProperty("lineNumber", ste.getLineNumber());
            String fileName = ste.getFileName();
            // A null or empty file name is left out; parseStackTrace turns the absent key back
            // into null.
            if (fileName != null && !fileName.isEmpty()) steObj.addProperty("fileName", fileName);
            
            stArr.add(steObj);
        }
        
        return stArr;
    }

    public static String serializeException(Throwable t) {
        if (t == null) return null;

        Set<Throwable> traversed = new HashSet<>();

        JsonArray exParentArr = new JsonArray();

        do {
            // A cause that points back to an exception already written would loop forever; the
            // identity set stops at the repeat.
            if (traversed.contains(t)) {
                DebugLog.warn(TAG, "exception cause loop detected. aborting");
                break;
            }
            traversed.add(t);
            // The size is checked after adding, so at most 4 exceptions are written; a fifth is
            // added to the set and then dropped.
            if (traversed.size() > 4) {
                DebugLog.warn(TAG, "max call stack size reached. skipping remainder");
                break;
            }

            JsonObject exObj = new JsonObject();
            exObj.addProperty("className", t.getClass().getName());
            exObj.addProperty("message", t.getMessage());
            exObj.add("stackTrace", serializeStackTrace(t.getStackTrace()));
            exParentArr.add(exObj);
            t = t.getCause();
        } while (t != null);

        return new Gson().toJson(exParentArr);
    }
    
    public static StackTraceElement[] parseStackTrace(JsonArray stArr) {
        if (stArr == null || stArr.size() == 0) return null;
        
        StackTraceElement [] st = new StackTraceElement[stArr.size()];
        for (int i = 0; i < stArr.size(); i++) {
            JsonObject steObj = stArr.get(i).getAsJsonObject();
            // A missing className or methodName makes get return null and the call fails with a
            // RuntimeException, which parseExceptionChain wraps; a missing lineNumber becomes -1.
            st[i] = new StackTraceElement(steObj.get("className").getAsString(), 
                    steObj.get("methodName").getAsString(), 
                    steObj.has("fileName") ? steObj.get("fileName").getAsString() : null,
                            steObj.has("lineNumber") ? steObj.get("lineNumber").getAsInt() : -1);
        }
        return st;
    }

    public static AppSDKRemoteException parseException(JsonObject exObj, AppSDKRemoteException cause) {
        if (exObj == null) return null;

        return new AppSDKRemoteException(
            exObj.get("className").getAsString(),
            exObj.has("message") ? exObj.get("message").getAsString() : null,
            cause,
            exObj.has("stackTrace") ? parseStackTrace(exObj.get("stackTrace").getAsJsonArray()) : null);
    }

    public static AppSDKRemoteException parseExceptionChain(String exStr) {
        if (exStr == null || exStr.isEmpty()) return null;
        try {
            JsonArray exParentArr = JsonParser.parseString(exStr).getAsJsonArray();
            AppSDKRemoteException cause = null;
            // build the chain from the innermost cause outwards
            for (int i = exParentArr.size() - 1; i >= 0; i--) {
                // For an array [A, B], B is built first with a null cause, then A is built with B
                // as its cause, so A is returned.
                cause = parseException(exParentArr.get(i).getAsJsonObject(), cause);
            }
            return cause;
        }
        catch (RuntimeException e) {
            DebugLog.error(TAG, "error parsing exception data string", e);
            throw new IllegalArgumentException("invalid exception data string", e);
        }
    }
}
