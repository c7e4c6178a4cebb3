/*
 * Unchecked exception that carries a ResultType, optionally with a message, a cause and a JSON
 * object of extra data.
 */
package com.dorrotro.android.client.fidoagentapi;

import com.google.gson.JsonObject;

@SuppressWarnings("visibilitymodifier")
public class AppSDKException extends RuntimeException {
    public final ResultType resultType;
    public JsonObject additionalData = null;

    public AppSDKException(ResultType resultType) {
        // The message is the result type's name, or "NAME : message" in the two constructors that
        // take text; a null resultType fails here with NullPointerException.
        super(resultType.name());
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, String message) {
        super(resultType.name() + " : " + message);
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, Throwable cause) {
        super(resultType.name(), cause);
        this.resultType = resultType;
    }

    public AppSDKException(ResultType resultType, String message, Throwable cause) {
        super(resultType.name() + " : " + message, cause);
        this.resultType = resultType;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public JsonObject getAdditionalData() {
        return additionalData;
    }

    /**
     * Returns this so data can be attached inline, as in throw new
     * AppSDKException(type).setAdditionalData(json); otherwise it stays null.
     */
    public AppSDKException setAdditionalData(JsonObject additionalData) {
        this.additionalData = additionalData;
        return this;
    }
}
