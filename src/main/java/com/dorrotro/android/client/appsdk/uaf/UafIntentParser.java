/*
 * Turns the extras of a UAF client's answer intent into a FidoOut that starts as FAILURE and is
 * returned early when data is missing. It checks that all three mandatory keys are present and
 * decodes the intent type. Depending on the type, it copies the discovery data or the parsed UAF
 * message's fields. Only then does it map the errorCode extra through Outcome to the final status.
 * A bad or unknown intent type, or a message that cannot be parsed, gives PROTOCOL_ERROR instead.
 */
package com.dorrotro.android.client.appsdk.uaf;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dorrotro.android.client.appsdk.FidoOut;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.fidoagentapi.internal.UAFIntentType;
import com.dorrotro.android.client.fidoagentapi.internal.UAFMessage;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.Outcome;

/**
 * Reads a UAF client's answer intent: its error code, and the discovery data or UAF message that
 * its intent type carries. A missing or malformed answer is a FAILURE.
 */
public class UafIntentParser {
    /**
     * Only presence is checked, so a key that is present with a null value passes this test.
     */
    public static final String[] MANDATORY_KEYS = {"componentName", "errorCode", "UAFIntentType"};

    public static FidoOut parseUafResponseIntent(Intent intent) {
        FidoOut fidoOut = new FidoOut().setStatus(ResultType.FAILURE);
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            Logger.e("UafIntentParser", "Malformed response: no UAF intent extras");
            return fidoOut;
        }
        for (String key : MANDATORY_KEYS) {
            if (!extras.containsKey(key)) {
                Logger.e("UafIntentParser", "Malformed response: mandatory field '" + key + "' is missing");
                return fidoOut;
            }
        }
        UAFIntentType intentType;
        try {
            // valueOf throws on an unknown name and on a null string; both cases are caught and
            // become PROTOCOL_ERROR.
            intentType = UAFIntentType.valueOf(extras.getString("UAFIntentType"));
        } catch (IllegalArgumentException | NullPointerException e) {
            Logger.e("UafIntentParser", "Invalid UAF intent type", e);
            return fidoOut.setStatus(ResultType.PROTOCOL_ERROR);
        }
        switch (intentType) {
            case DISCOVER_RESULT:
                fidoOut.discoveryData = extras.getString("discoveryData");
                break;
            case UAF_OPERATION_RESULT:
                String message = extras.getString("message");
                if (message != null) {
                    try {
                        UAFMessage uafMessage = new Gson().fromJson(message, UAFMessage.class);
                        if (uafMessage != null) {
                            fidoOut.fidoResponse = uafMessage.uafProtocolMessage;
                            fidoOut.responseParams = uafMessage.getAdditionalData();
                        }
                    } catch (JsonParseException e) {
                        Logger.e("UafIntentParser", "Invalid UAF message", e);
                        return fidoOut.setStatus(ResultType.PROTOCOL_ERROR);
                    }
                }
                break;
            // These types carry nothing to copy, so only the error code decides the status.
            case CHECK_POLICY_RESULT:
            case UAF_OPERATION_COMPLETION_STATUS:
                break;
            // Reached for any other constant the intent type enum defines.
            default:
                return fidoOut.setStatus(ResultType.PROTOCOL_ERROR);
        }
        Object errorCode = extras.get("errorCode");
        // The code may arrive as a boxed number or as text: Integer 0 and the string "0" both give
        // 0. Non-numeric text makes parseShort throw NumberFormatException out of this method.
        // shortValue keeps only the low 16 bits, so 70000 becomes 4464.
        short code = errorCode instanceof Number ? ((Number) errorCode).shortValue() : Short.parseShort(String.valueOf(errorCode));
        return fidoOut.setStatus(ResultType.fromOutcome(Outcome.fromUafErrorCode(code)));
    }
}
