/*
 * Adds named details to an AppSDKException's additional-data JSON object and creates that object
 * on the first value. Each setter goes through put or data. A null value is skipped, so it neither
 * creates the object nor clears an earlier entry, and a repeat call with the same key replaces the
 * previous string.
 */
package com.dorrotro.android.client.appsdk;

import com.google.gson.JsonObject;

/**
 * Writes error details into an AppSDKException's additional data under its KEY_ names.
 */
public class ErrorInfoHelper {

    /**
     * Stores the enum's name, for example INIT_REG becomes "INIT_REG"; a null type stores nothing.
     */
    public static void setOperationType(AppSDKException e, OperationType operationType) {
        setOperationType(e, operationType == null ? null : operationType.name());
    }

    public static void setOperationType(AppSDKException e, String operationType) {
        put(e, AppSDKException.KEY_OPERATION_TYPE, operationType);
    }

    public static void setCorrelationID(AppSDKException e, String correlationId) {
        put(e, AppSDKException.KEY_CORRELATION_ID, correlationId);
    }

    public static void setServerStatusCode(AppSDKException e, String statusCode) {
        put(e, AppSDKException.KEY_SERVER_STATUS_CODE, statusCode);
    }

    public static void setHttpStatusCode(AppSDKException e, String statusCode) {
        put(e, AppSDKException.KEY_HTTP_STATUS_CODE, statusCode);
    }

    public static void setFacetId(AppSDKException e, String facetId) {
        put(e, AppSDKException.KEY_FACET_ID, facetId);
    }

    /**
     * Added as a nested JSON object rather than a string, under its own key.
     */
    public static void setAdditionalErrorInfo(AppSDKException e, JsonObject info) {
        if (info != null) {
            data(e).add(AppSDKException.KEY_ADDITIONAL_ERROR_INFO, info);
        }
    }

    private static void put(AppSDKException e, String key, String value) {
        if (value != null) {
            data(e).addProperty(key, value);
        }
    }

    /**
     * Creates the object only when the exception has none, so earlier entries are kept.
     */
    private static JsonObject data(AppSDKException e) {
        if (e.m_additionalData == null) {
            e.m_additionalData = new JsonObject();
        }
        return e.m_additionalData;
    }
}
