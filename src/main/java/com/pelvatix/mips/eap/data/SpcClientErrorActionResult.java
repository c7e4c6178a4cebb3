/*
 * Result type for errors raised on the client side rather than reported by the service, carrying
 * the client error type, a message and an optional cause.
 */
package com.pelvatix.mips.eap.data;

import unnamed.ErrorResult.ErrorType;

/**
 * EAP subclass describing a client-side error.
 */
public class SpcClientErrorActionResult extends SpcActionResult {
    public final ErrorType clientErrorCode;
    public final Throwable errorCause;
    public final String errorMessage;

    public SpcClientErrorActionResult(int requestId, ErrorType clientErrorCode, String message) {
        this(requestId, clientErrorCode, message, null);
    }
    
    public SpcClientErrorActionResult(int requestId, ErrorType clientCode, String message, Throwable cause) {
        // The status is fixed to STATUS_CLIENT_ERROR with its code of -6000, so callers can detect
        // client errors through the base class alone.
        super(requestId, SpcActionResult.StatusCode.STATUS_CLIENT_ERROR, SpcActionResult.StatusCode.STATUS_CLIENT_ERROR.getCode());
        
        this.clientErrorCode = clientCode;
        this.errorCause = cause;
        this.errorMessage = message;
    }

    @Override
    public boolean isSuccess() {
        // Overridden so this result never counts as success, whatever the status.
        return false;
    }

    public ErrorType getClientErrorCode() {
        return this.clientErrorCode;
    }
    
    public Throwable getErrorCause() {
        return this.errorCause;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
