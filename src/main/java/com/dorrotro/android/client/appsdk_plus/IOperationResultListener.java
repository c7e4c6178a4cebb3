/*
 * Callback contract for the end of each FIDO server operation: onComplete receives the operation's
 * data, onFailure the exception, and both receive string extras. onSessionDataUpdated has an empty
 * default, so implementers may ignore session updates.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonObject;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Told of the end of each operation with the FIDO server.
 */
public interface IOperationResultListener {

    /**
     * A plain holder of what an operation may report; any field the operation did not fill stays
     * null.
     */
    class OperationData {
        public JSONArray registrations;
        public String protocolFamily;
        public String handle;
        public String quickData;
        public String username;
        public String authenticatorAttachment;
        public JsonObject additionalInfo;
    }

    void onComplete(OperationResultListener.ListenerOperationType operationType, OperationData operationData, HashMap<String, String> extras);

    void onFailure(OperationResultListener.ListenerOperationType operationType, RuntimeException e, HashMap<String, String> extras);

    default void onSessionDataUpdated(SessionData sessionData) {
    }
}
