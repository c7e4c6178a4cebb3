/*
 * Turns a response intent into a FidoOut result and provides helpers that move UAF messages to and
 * from JSON through Gson and rebuild a remote error from the extras bundle. parseResponse checks,
 * in this order, the intent, its extras, three mandatory keys and the intent type, and returns
 * early with a protocol-error exception on the first failure. Otherwise it copies the payload for
 * that type and finishes by calling extractError on the same extras. Malformed input is logged
 * through DebugLog and reported in fidoException rather than thrown.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.dorrotro.android.client.fidoagentapi.AppSDKException;
import com.dorrotro.android.client.fidoagentapi.AppSDKRemoteException;
import com.dorrotro.android.client.fidoagentapi.Outcome;
import com.dorrotro.android.client.fidoagentapi.ResultType;
import com.dorrotro.android.client.fidoagentapi.internal.FidoOut;
import com.dorrotro.android.client.fidoagentapi.internal.UAFIntentType;
import com.dorrotro.android.client.fidoagentapi.internal.UAFMessage;

public abstract class MessageEncoder {
    public static final String EMPTY = "";
    /**
     * Keys that must all be present before any field is read; parseResponse checks them in this
     * order and reports the first one missing.
     */
    public static final String[] MANDATORY_KEYS = {"componentName", "errorCode", "UAFIntentType"};

    public static String toJson2(UAFMessage uafMessage) {
        return new Gson().toJson(uafMessage);
    }

    public static UAFMessage parseMessage(String str) {
        return (UAFMessage) new Gson().fromJson(str, UAFMessage.class);
    }

    /**
     * Returns null when the outcome maps to success. Otherwise it builds an exception from the
     * parsed cause chain and optional JSON additional data, and replaces it with a protocol error
     * if either part cannot be parsed.
     */
    public static AppSDKException extractError(Bundle bundle) {
        // errorCode is read as a short, so a missing key reads as 0, and is mapped through Outcome
        // to a ResultType.
        ResultType fromOutcome = ResultType.fromOutcome(Outcome.fromCode(bundle.getShort("errorCode")));
        if (fromOutcome.equals(ResultType.SUCCESS)) {
            return null;
        }
        AppSDKRemoteException cause;
        try {
            cause = ExceptionSerializer.parseExceptionChain(bundle.getString("errorCause"));
        } catch (IllegalArgumentException e3) {
            DebugLog.warn(EMPTY, "malformed exception cause ", e3);
            return new AppSDKException(ResultType.PROTOCOL_ERROR, "malformed exception data");
        }
        AppSDKException appSDKException = new AppSDKException(fromOutcome, cause);
        String string = bundle.getString("errorAdditionalData");
        // Additional data is optional, and a null or empty string skips parsing. Text that is not
        // a JSON object makes getAsJsonObject throw IllegalStateException, which turns the whole
        // result into a protocol error and discards the parsed cause.
        if (string != null && !string.isEmpty()) {
            try {
                appSDKException.setAdditionalData(JsonParser.parseString(string).getAsJsonObject());
            } catch (JsonParseException | IllegalStateException e2) {
                DebugLog.warn(EMPTY, "UAF intent contains malformed additional data", e2);
                return new AppSDKException(ResultType.PROTOCOL_ERROR, "malformed additional data");
            }
        }
        return appSDKException;
    }

    public static FidoOut parseResponse(Intent intent) {
        FidoOut fidoOut = new FidoOut();
        if (intent == null) {
            DebugLog.error(EMPTY, "Malformed response: data is missing");
            fidoOut.fidoException = new AppSDKException(ResultType.PROTOCOL_ERROR, "missing UAF intent");
            return fidoOut;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            DebugLog.error(EMPTY, "Malformed response: UAF intent must have extras");
            fidoOut.fidoException = new AppSDKException(ResultType.PROTOCOL_ERROR, "missing UAF intent extras");
            return fidoOut;
        }
        // Example: extras holding componentName and errorCode but no UAFIntentType stop here with
        // "UAF intent extras missing mandatory field: UAFIntentType".
        for (String str : MANDATORY_KEYS) {
            if (!extras.containsKey(str)) {
                DebugLog.error(EMPTY, "Malformed response: mandatory field '" + str + "' is missing");
                fidoOut.fidoException = new AppSDKException(ResultType.PROTOCOL_ERROR, "UAF intent extras missing mandatory field: " + str);
                return fidoOut;
            }
        }
        String string = extras.getString("UAFIntentType");
        UAFIntentType intentType;
        try {
            // An unrecognized type name makes valueOf throw IllegalArgumentException, which is
            // reported as an invalid-type protocol error.
            intentType = UAFIntentType.valueOf(string);
        } catch (IllegalArgumentException e2) {
            DebugLog.error(EMPTY, "Error while processing value of IEN_UAF_INTENT_TYPE: " + string, e2);
            fidoOut.fidoException = new AppSDKException(ResultType.PROTOCOL_ERROR, "invalid UAF intent type: " + string);
            return fidoOut;
        }
        switch (intentType) {
            // These two types carry no payload, so only the error extraction after the switch
            // applies to them.
            case CHECK_POLICY_RESULT:
            case UAF_OPERATION_COMPLETION_STATUS:
                break;
            case DISCOVER_RESULT:
                // Missing discovery data is only logged. discoveryData stays null and processing
                // continues to error extraction.
                if (extras.containsKey("discoveryData")) {
                    fidoOut.discoveryData = extras.getString("discoveryData");
                    break;
                } else {
                    DebugLog.warn(EMPTY, "IEN_DISCOVERY_DATA is not set");
                    break;
                }
            case UAF_OPERATION_RESULT:
                if (extras.containsKey("message")) {
                    // The message extra holds a JSON UAFMessage. Its protocol message and
                    // additional data are copied out only when parsing yields a non-null object.
                    UAFMessage parseMessage = parseMessage(extras.getString("message"));
                    if (parseMessage != null) {
                        fidoOut.fidoResponse = parseMessage.uafProtocolMessage;
                        fidoOut.responseParams = parseMessage.getAdditionalData();
                    }
                } else {
                    DebugLog.warn(EMPTY, "IEN_MESSAGE is not set");
                    break;
                }
                break;
            default:
                // Any other known type is rejected here and returns before extractError runs.
                DebugLog.error(EMPTY, "Unsupported IEN_UAF_INTENT_TYPE " + intentType);
                fidoOut.fidoException = new AppSDKException(ResultType.PROTOCOL_ERROR, "unsupported UAF intent type: " + intentType);
                return fidoOut;
        }
        // Only the handled types reach this point, and a success code leaves fidoException null.
        fidoOut.fidoException = extractError(extras);
        return fidoOut;
    }
}
