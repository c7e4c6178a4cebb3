/*
 * Lists the result codes of internal operations and maps each one to numeric codes in four
 * schemes: UAF error, UAF ASM status, UAF command status and CAL error. Each constant owns a Codes
 * object built with chained setters. Fields that are not set keep their defaults, which are also
 * the codes of FAILURE. The from* methods turn a numeric code back into a constant, with FAILURE
 * as the fallback.
 */
package com.dorrotro.android.client.utils;

/**
 * Represents exit code of internal operations
 */
public enum Outcome {
    SUCCESS(new Codes().uafError(0).uafAsmStatus(0).uafCmdStatus(0).calError(0)),
    /**
     * FAILURE and the other constants without Codes keep the defaults: UAF error 255, ASM and
     * command status 1, and CAL error 1. Many constants therefore share these values.
     */
    FAILURE,
    WAIT_USER_ACTION(new Codes().uafError(1)),
    INSECURE_TRANSPORT(new Codes().uafError(2)),
    CANCELED(new Codes().uafError(3).uafAsmStatus(3).uafCmdStatus(5).calError(13)),
    NOT_COMPATIBLE(new Codes().uafError(4)),
    NO_MATCH(new Codes().uafError(5)),
    PROTOCOL_ERROR(new Codes().uafError(6)),
    APP_NOT_FOUND(new Codes().uafError(7)),
    KEY_DISAPPEARED_PERMANENTLY(new Codes().uafError(9).uafAsmStatus(9).uafCmdStatus(9).calError(14)),
    ACCESS_DENIED(new Codes().uafError(12).uafAsmStatus(2).uafCmdStatus(2)),
    INVALID_TRANSACTION_CONTENT(new Codes().uafError(13).uafAsmStatus(4).uafCmdStatus(4)),
    USER_NOT_RESPONSIVE(new Codes().uafError(14).uafAsmStatus(14).uafCmdStatus(14).calError(18)),
    INSUFFICIENT_AUTHENTICATOR_RESOURCES(new Codes().uafError(15).uafAsmStatus(15).uafCmdStatus(15)),
    USER_LOCKOUT(new Codes().uafError(16).uafAsmStatus(16).uafCmdStatus(16).calError(11)),
    AUTHENTICATOR_DISCONNECTED(new Codes().uafAsmStatus(11)),
    USER_NOT_ENROLLED(new Codes().uafError(17).uafAsmStatus(17).uafCmdStatus(3).calError(15)),
    AUTHENTICATOR_UNAVAILABLE(new Codes().uafError(19).uafAsmStatus(19).calError(19)),

    CMD_NOT_SUPPORTED(new Codes().uafCmdStatus(6).calError(2)),
    ATTESTATION_NOT_SUPPORTED(new Codes().uafCmdStatus(7)),
    PARAMS_INVALID(new Codes().uafCmdStatus(8)),
    TIMEOUT(new Codes().uafCmdStatus(10)),
    ERR_PIN_SLOTRESET(new Codes().uafCmdStatus(13)),

    AUTHENTICATOR_EXISTS(new Codes().uafCmdStatus(17)),

    SAMSUNG_USER_LOCKOUT(new Codes().uafCmdStatus(16383)),

    ALREADY_INITIALIZED,
    NOT_INSTALLED,
    CHANGE_AUTHENTICATOR,
    NOT_SUPPORTED,
    INVALID_MESSAGE,
    BAD_TOKEN,
    MISMATCH,
    TOO_MANY_ATTEMPTS,
    NO_SUITABLE_AUTHENTICATOR,
    INVALID_KEY_HANDLE,

    FALLBACK(new Codes().uafError(12287).uafAsmStatus(12287).uafCmdStatus(238).calError(16)),
    SYSTEM_CANCELED(new Codes().uafError(18).uafAsmStatus(18).uafCmdStatus(18).calError(17)),
    DATABASE_DAMAGED(new Codes().uafError(20).uafAsmStatus(20).uafCmdStatus(20).calError(20));

    /**
     * The default code is checked first so that it maps straight to FAILURE, since many constants
     * share it. Otherwise the first constant in declaration order with a matching code wins; for
     * example, 3 gives CANCELED. A code with no match falls back to FAILURE.
     */
    public static Outcome fromAsmStatusCode(short statusCode) {
        if (FAILURE.getUafAsmStatusCode() != statusCode) {
            for (Outcome outcome : Outcome.values()) {
                if (outcome.getUafAsmStatusCode() == statusCode) {
                    return outcome;
                }
            }
        }
        return FAILURE;
    }

    /**
     * Same scheme for CAL error codes: 13 gives CANCELED, 1 gives FAILURE, and 99 finds no match
     * and also gives FAILURE.
     */
    public static Outcome fromCalErrorCode(int errorCode) {
        if (FAILURE.getCalErrorCode() != errorCode) {
            for (Outcome outcome : Outcome.values()) {
                if (outcome.getCalErrorCode() == errorCode) {
                    return outcome;
                }
            }
        }
        return FAILURE;
    }

    /**
     * Same scheme for command status codes: 5 gives CANCELED, and 17 gives AUTHENTICATOR_EXISTS.
     */
    public static Outcome fromUafCmdStatusCode(short statusCode) {
        if (FAILURE.getUafCmdStatusCode() != statusCode) {
            for (Outcome outcome : Outcome.values()) {
                if (outcome.getUafCmdStatusCode() == statusCode) {
                    return outcome;
                }
            }
        }
        return FAILURE;
    }

    /**
     * Same scheme for UAF error codes, where the default is 255: 12 gives ACCESS_DENIED.
     */
    public static Outcome fromUafErrorCode(short errorCode) {
        if (FAILURE.getUafErrorCode() != errorCode) {
            for (Outcome outcome : Outcome.values()) {
                if (outcome.getUafErrorCode() == errorCode) {
                    return outcome;
                }
            }
        }
        return FAILURE;
    }

    /**
     * Mutable code holder. Each setter returns this, so codes can be chained in the constant
     * declarations.
     */
    public static class Codes {
        public short mUafError = 255;
        public short mUafAsmStatus = 1;
        public short mUafCmdStatus = 1;
        public int mCalError = 1;

        public Codes() {}

        public Codes calError(int calError) {
            mCalError = calError;
            return this;
        }

        public Codes uafAsmStatus(int uafAsmStatus) {
            // A value outside the short range would wrap when cast. The values declared in this
            // enum, up to 16383, all fit.
            mUafAsmStatus = (short) uafAsmStatus;
            return this;
        }

        public Codes uafCmdStatus(int uafCmdStatus) {
            mUafCmdStatus = (short) uafCmdStatus;
            return this;
        }

        public Codes uafError(int uafError) {
            mUafError = (short) uafError;
            return this;
        }
    }

    /**
     * Each constant gets its own Codes instance, so constants declared without explicit codes do
     * not share one object.
     */
    private final Codes mCodes;

    Outcome() {
        mCodes = new Codes();
    }

    Outcome(Codes codes) {
        mCodes = codes;
    }

    public int getCalErrorCode() {
        return mCodes.mCalError;
    }

    public short getUafAsmStatusCode() {
        return mCodes.mUafAsmStatus;
    }

    public short getUafCmdStatusCode() {
        return mCodes.mUafCmdStatus;
    }

    public short getUafErrorCode() {
        return mCodes.mUafError;
    }
}
