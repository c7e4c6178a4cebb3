/*
 * Checked exception rebuilt from a remote error, holding its type and message, a chain of remote
 * causes and the remote stack trace.
 */
package com.dorrotro.android.client.fidoagentapi;

public class AppSDKRemoteException extends Exception {
    public final String errorMessage;
    public final String errorType;

    public AppSDKRemoteException(String errorType, String errorMessage, AppSDKRemoteException cause, StackTraceElement[] stackTrace) {
        super(errorType + ":" + errorMessage, cause);
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        // setStackTrace rejects null, so a missing trace becomes an empty array instead of the
        // local construction frames.
        StackTraceElement[] effectiveStackTrace = new StackTraceElement[0];
        if (stackTrace != null) {
            effectiveStackTrace = stackTrace;
        }
        setStackTrace(effectiveStackTrace);
    }
}
