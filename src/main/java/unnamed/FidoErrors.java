/*
 * Builds AppSDKException objects that carry an ErrorCode and an optional message inside the
 * exception's additional-data JSON object. createException passes a null cause to
 * createExceptionWithCause. That method picks a constructor by whether a message is given,
 * attaches the details through addErrorDetails, logs the code as a warning and returns the
 * exception. addErrorDetails reads any existing JSON object or starts a new one, sets the code and
 * message keys, and writes the object back.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.fidoagentapi.AppSDKException;
import com.dorrotro.android.client.fidoagentapi.ResultType;
import com.pelvatix.fidoagent.VzFidoAgentLogger;

public abstract class FidoErrors {

    public static void addErrorDetails(AppSDKException ase, ErrorCode errorCode, String errorMessage) {
        JsonObject details = null;
        details = ase.getAdditionalData();
        // With no prior additional data, a fresh object is used so the keys can still be set.
        if (null == details) {
            details = new JsonObject();
        }

        // error code
        String name = "vzFidoAgentErrCode";
        // Calling this again on the same exception replaces the earlier code, so only the latest
        // one stays.
        if (details.has(name)) {
            details.remove(name);
        }
        details.addProperty(name, errorCode.toString());

        // error message
        if (null != errorMessage) {
            name = "vzFidoAgentErrMsg";
            if (details.has(name)) {
                details.remove(name);
            }
            details.addProperty(name, errorMessage);
        }

        // put back the additional data object
        ase.setAdditionalData(details);
    }

    public static AppSDKException createExceptionWithCause(ResultType fidoResultCode, ErrorCode vzResultCode, String errorMessage, Throwable t) {
        AppSDKException ase = null;
        // A null message selects the constructor without a message argument.
        if (null == errorMessage) {
            ase = new AppSDKException(fidoResultCode, t);
        } else {
            ase = new AppSDKException(fidoResultCode, errorMessage, t);
        }

        addErrorDetails(ase, vzResultCode, errorMessage);

        VzFidoAgentLogger.w("Result Code: " + vzResultCode.getCode());
        return ase;
    }

    public static AppSDKException createException(ResultType fidoResultCode, ErrorCode vzResultCode, String errorMessage) {
        return createExceptionWithCause(fidoResultCode, vzResultCode, errorMessage, null);
    }
}
