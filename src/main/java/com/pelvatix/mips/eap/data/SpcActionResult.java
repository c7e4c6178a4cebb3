/*
 * Base class for results of individual SPC actions, holding the request id plus the status both as
 * an enum and as a raw integer. The two status fields are stored as given and never cross-checked,
 * so a subclass may pass an int that differs from the enum's code. The nested StatusCode enum
 * pairs each status with its numeric code, and isSuccess depends only on the enum.
 */
package com.pelvatix.mips.eap.data;

public abstract class SpcActionResult {
    public final int requestId;
    public final StatusCode statusCode;
    public final int statusCodeInt;
    
    public enum StatusCode {
        STATUS_SUCCESS(6000),
        STATUS_UNSUPPORTED_ACTION(6001),
        STATUS_DISALLOWED_ACTION(6002),
        STATUS_UNKNOWN_DEVICE(6003),
        STATUS_UNKNOWN_SUBSCRIBER(6004),
        STATUS_TEMPORARY_FAILURE(6005),
        STATUS_MAX_ICCIDS_REACHED(6009),
        STATUS_AUTH_ERROR_LIMIT(5027),

        STATUS_CLIENT_ERROR(-6000),
        STATUS_UNKNOWN(-1);

        public final int code;

        StatusCode(int code) {
            this.code = code;
        }

        /**
         * Returns a fresh array in declaration order on each call, so callers may modify it
         * without affecting others.
         */
        public static StatusCode[] all() {
            return new StatusCode[] {
                    STATUS_SUCCESS, STATUS_UNSUPPORTED_ACTION, STATUS_DISALLOWED_ACTION, STATUS_UNKNOWN_DEVICE,
                    STATUS_UNKNOWN_SUBSCRIBER, STATUS_TEMPORARY_FAILURE, STATUS_MAX_ICCIDS_REACHED,  STATUS_AUTH_ERROR_LIMIT,
                    STATUS_CLIENT_ERROR, STATUS_UNKNOWN
            };
        }

        /**
         * Reverse lookup from a numeric code; for example, 5027 gives STATUS_AUTH_ERROR_LIMIT. An
         * unlisted value such as 6006 throws IllegalArgumentException instead of returning null.
         * This overloads the enum's built-in valueOf(String).
         */
        public static StatusCode valueOf(int value) {
            switch (value) {
                case 6000:
                    return STATUS_SUCCESS;
                case 6001:
                    return STATUS_UNSUPPORTED_ACTION;
                case 6002:
                    return STATUS_DISALLOWED_ACTION;
                case 6003:
                    return STATUS_UNKNOWN_DEVICE;
                case 6004:
                    return STATUS_UNKNOWN_SUBSCRIBER;
                case 6005:
                    return STATUS_TEMPORARY_FAILURE;
                case 6009:
                    return STATUS_MAX_ICCIDS_REACHED;
                case -6000:
                    return STATUS_CLIENT_ERROR;
                case -1:
                    return STATUS_UNKNOWN;
                case 5027:
                    return STATUS_AUTH_ERROR_LIMIT;
                default:
                    throw new IllegalArgumentException("unknown status code value '" + value + "'");
            }
        }

        public int getCode() {
            return code;
        }
    }
    
    public SpcActionResult(int requestId, StatusCode statusCode, int statusCodeInt) {
        this.requestId = requestId;
        this.statusCode = statusCode;
        this.statusCodeInt = statusCodeInt;
    }

    public int getRequestId() {
        return requestId;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
    
    public int getStatusCodeInt() {
        return statusCodeInt;
    }

    /**
     * Subclasses may override this; SpcClientErrorActionResult always returns false.
     */
    public boolean isSuccess() {
        return this.statusCode == StatusCode.STATUS_SUCCESS;
    }
}
