package com.dorrotro.android.client.fidoagentapi;

/**
 * Result of an SDK operation, as the public FIDO API reports it; most map to a UAF Outcome, the
 * server and connection results to none.
 */
public enum ResultType {
    SUCCESS(Outcome.SUCCESS),
    FAILURE(Outcome.FAILURE),
    CANCELED(Outcome.CANCELED),
    NO_MATCH(Outcome.NO_MATCH),
    NOT_INSTALLED(Outcome.NOT_INSTALLED),
    NOT_COMPATIBLE(Outcome.NOT_COMPATIBLE),
    APP_NOT_FOUND(Outcome.APP_NOT_FOUND),
    TRANSACTION_ERROR(Outcome.INVALID_TRANSACTION_CONTENT),
    WAIT_USER_ACTION(Outcome.WAIT_USER_ACTION),
    INSECURE_TRANSPORT(Outcome.INSECURE_TRANSPORT),
    PROTOCOL_ERROR(Outcome.PROTOCOL_ERROR),
    ALREADY_INITIALIZED(Outcome.ALREADY_INITIALIZED),
    KEY_DISAPPEARED_PERMANENTLY(Outcome.KEY_DISAPPEARED_PERMANENTLY),
    DATABASE_DAMAGED(null),
    AUTHENTICATOR_ACCESS_DENIED(Outcome.ACCESS_DENIED),
    INVALID_TRANSACTION_CONTENT(Outcome.INVALID_TRANSACTION_CONTENT),
    USER_NOT_RESPONSIVE(Outcome.USER_NOT_RESPONSIVE),
    INSUFFICIENT_AUTHENTICATOR_RESOURCES(Outcome.INSUFFICIENT_AUTHENTICATOR_RESOURCES),
    USER_LOCKOUT(Outcome.USER_LOCKOUT),
    USER_NOT_ENROLLED(Outcome.USER_NOT_ENROLLED),
    AUTHENTICATOR_UNAVAILABLE(Outcome.AUTHENTICATOR_UNAVAILABLE),
    INVALID_QR(null),
    SERVER_ERROR(null),
    CONNECTION_ERROR(null),
    SERVER_USER_NOT_FOUND(null),
    SERVER_REG_NOT_FOUND(null),
    SERVER_UVI_NOT_MATCH(null),
    FALLBACK(Outcome.FALLBACK),
    BAD_SESSION(null),
    SYSTEM_CANCELED(Outcome.SYSTEM_CANCELED),
    ATTESTATION_NOT_PRIVATE(null),
    CONSTRAINT_ERROR(null),
    INVALID_STATE(null),
    ENCODING_ERROR(null),
    INVALID_SERVER_RESPONSE(null),
    SERVER_VERIFICATION_ERROR(null);

    private final Outcome outcome;

    ResultType(Outcome outcome) {
        this.outcome = outcome;
    }

    /** The result type of a UAF outcome (FAILURE when none has it). */
    public static ResultType fromOutcome(Outcome outcome) {
        for (ResultType resultType : values()) {
            if (resultType.outcome == outcome) {
                return resultType;
            }
        }
        return FAILURE;
    }

    public Outcome getOutcome() {
        return outcome;
    }
}
