/*
 * Gathers in final fields everything the listener callbacks carry: a success flag, the operation
 * type, its data or exception, the extras and session data. One object can therefore describe a
 * completion, a failure or a session update.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;

/**
 * One operation's end as OperationResultObserver posts it.
 */
public class OperationResult {
    public final boolean success;
    public final OperationResultListener.ListenerOperationType operationType;
    public final IOperationResultListener.OperationData operationData;
    public final RuntimeException exception;
    /**
     * Stored as given, not copied, so later changes the sender makes to the map show up here.
     */
    public final HashMap<String, String> extras;
    public final SessionData sessionData;

    public OperationResult(boolean success, OperationResultListener.ListenerOperationType operationType, IOperationResultListener.OperationData operationData,
                           RuntimeException exception, HashMap<String, String> extras, SessionData sessionData) {
        this.success = success;
        this.operationType = operationType;
        this.operationData = operationData;
        this.exception = exception;
        this.extras = extras;
        this.sessionData = sessionData;
    }
}
