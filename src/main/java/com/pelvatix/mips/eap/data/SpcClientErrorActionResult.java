package com.pelvatix.mips.eap.data;

import unnamed.ErrorCatalog.ErrorCode;

/**
 * EAP subclass describing a client-side error.
 */
public class SpcClientErrorActionResult extends SpcActionResult {
    public final ErrorCode clientErrorCode;
    public final Throwable errorCause;
    public final String errorMessage;

    public SpcClientErrorActionResult(int requestId, ErrorCode clientErrorCode, String message) {
        this(requestId, clientErrorCode, message, null);
    }
    
    public SpcClientErrorActionResult(int requestId, ErrorCode clientCode, String message, Throwable cause) {
        // Always reports CLIENT_ERROR with code -6000, whatever the client error code is.
        super(requestId, SpcActionResult.StatusCode.STATUS_CLIENT_ERROR, SpcActionResult.StatusCode.STATUS_CLIENT_ERROR.getCode());
        
        this.clientErrorCode = clientCode;
        this.errorCause = cause;
        this.errorMessage = message;
    }

    /**
     * Always false for client errors, regardless of the base status.
     */
    @Override
    public boolean isSuccess() {
        return false;
    }

    public ErrorCode getClientErrorCode() {
        return this.clientErrorCode;
    }
    
    public Throwable getErrorCause() {
        return this.errorCause;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }
}
