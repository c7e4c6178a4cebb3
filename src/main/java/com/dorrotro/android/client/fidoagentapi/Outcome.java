/*
 * Result outcomes, each backed by a CodeBuilder that holds primary, secondary, tertiary and extra
 * codes plus a mode. Only the primary code is exposed, through getCode(). fromCode() maps a short
 * back to the first outcome in declaration order with that primary code and defaults to FAILURE.
 * Constants built without a primary code keep the builder default 0xff, the same as FAILURE.
 */
package com.dorrotro.android.client.fidoagentapi;

public enum Outcome {
    /**
     * Every code is set to 0, so fromCode((short) 0) returns SUCCESS.
     */
    SUCCESS(new CodeBuilder().withPrimaryCode(0x00).withSecondaryCode(0x00).withTertiaryCode(0x00)
            .withExtraCode(0x00).withMode(0x00)),
    FAILURE,
    WAIT_USER_ACTION(new CodeBuilder().withPrimaryCode(0x01)),
    INSECURE_TRANSPORT(new CodeBuilder().withPrimaryCode(0x02)),
    CANCELED(new CodeBuilder().withPrimaryCode(0x03).withSecondaryCode(0x03).withTertiaryCode(0x05)
            .withExtraCode(0x0d).withMode(0x02)),
    NOT_COMPATIBLE(new CodeBuilder().withPrimaryCode(0x04).withMode(0x0c)),
    NO_MATCH(new CodeBuilder().withPrimaryCode(0x05).withMode(0x03)),
    PROTOCOL_ERROR(new CodeBuilder().withPrimaryCode(0x06).withMode(0x0b)),
    APP_NOT_FOUND(new CodeBuilder().withPrimaryCode(0x07).withMode(0x005)),

    KEY_DISAPPEARED_PERMANENTLY(new CodeBuilder().withPrimaryCode(0x09).withSecondaryCode(0x09)
            .withTertiaryCode(0x09).withExtraCode(0x0e)),

    ACCESS_DENIED(new CodeBuilder().withPrimaryCode(0x0c).withSecondaryCode(0x02).withTertiaryCode(0x02)),


    INVALID_TRANSACTION_CONTENT(new CodeBuilder().withPrimaryCode(0x0d).withSecondaryCode(0x04).withTertiaryCode(0x04)),
    USER_NOT_RESPONSIVE(new CodeBuilder().withPrimaryCode(0x0e).withSecondaryCode(0x0e).withTertiaryCode(0x0e)),


    INSUFFICIENT_AUTHENTICATOR_RESOURCES(new CodeBuilder().withPrimaryCode(0x0f)
            .withSecondaryCode(0x0f).withTertiaryCode(0x0f)),
    USER_LOCKOUT(new CodeBuilder().withPrimaryCode(0x10)
            .withSecondaryCode(0x10).withTertiaryCode(0x10).withExtraCode(0x0b)),
    AUTHENTICATOR_DISCONNECTED(new CodeBuilder().withSecondaryCode(0x0b)),

    AUTHENTICATOR_UNAVAILABLE(new CodeBuilder().withPrimaryCode(0x13).withSecondaryCode(0x13).withExtraCode(0x13)),
    USER_NOT_ENROLLED(new CodeBuilder().withPrimaryCode(0x11).withSecondaryCode(0x11)
            .withTertiaryCode(0x03).withExtraCode(0x0f)),


    CMD_NOT_SUPPORTED(new CodeBuilder().withTertiaryCode(0x06).withExtraCode(0x02)),

    ATTESTATION_NOT_SUPPORTED(new CodeBuilder().withTertiaryCode(0x07)),
    PARAMS_INVALID(new CodeBuilder().withTertiaryCode(0x08)),
    TIMEOUT(new CodeBuilder().withTertiaryCode(0x0a)),
    ERR_PIN_SLOTRESET(new CodeBuilder().withTertiaryCode(0x0d)),
    AUTHENTICATOR_EXISTS(new CodeBuilder().withTertiaryCode(0x11)),
    SAMSUNG_USER_LOCKOUT(new CodeBuilder().withTertiaryCode(0x3fff)),

    /**
     * Built with the no-argument constructor, so all their codes are builder defaults and
     * getCode() gives (short) 0xff = 255, as for FAILURE.
     */
    ALREADY_INITIALIZED, NOT_INSTALLED, CHANGE_AUTHENTICATOR, NOT_SUPPORTED,
    INVALID_MESSAGE, BAD_TOKEN, MISMATCH, TOOMANYATTEMPTS,

    // FallBack
    FALLBACK(new CodeBuilder().withPrimaryCode(0x2fff).withSecondaryCode(0x2fff).withTertiaryCode(0xee).withExtraCode(0x10)),

    // System cancelled
    SYSTEM_CANCELED(new CodeBuilder().withPrimaryCode(0x12).withSecondaryCode(0x12).withTertiaryCode(0x12));

    private final CodeBuilder mCodes;

    /**
     * Every code is left at its CodeBuilder default.
     */
    Outcome() {
        this.mCodes = new CodeBuilder();
    }

    Outcome(CodeBuilder codes) {
        this.mCodes = codes;
    }

    /**
     * FAILURE is checked first because several constants share its 0xff primary code; the loop
     * then returns the first match in declaration order. Example: fromCode((short) 0x03) returns
     * CANCELED, while 0x08, which no constant uses, falls through to FAILURE.
     */
    public static Outcome fromCode(short code) {
        if (FAILURE.getCode() == code) {
            return FAILURE;
        }
        for (Outcome outcome : values()) {
            if (outcome.getCode() == code) {
                return outcome;
            }
        }
        return FAILURE;
    }

    public short getCode() {
        return (short) mCodes.primaryCode;
    }

    /**
     * Mutable fluent builder in which each with* setter overwrites one field and returns this.
     * Defaults are mode 1, primary 0xff, secondary 1, tertiary 1 and extra 1. The three code
     * setters narrow their int to short, so 0x3fff stays 16383 but anything above 0x7fff would
     * wrap negative; mode and extra keep the full int.
     */
    public static class CodeBuilder {
        public int mode = 1;
        public short primaryCode = (short) 0xff;
        public short secondaryCode = (short) 1;
        public short tertiaryCode = (short) 1;

        public int extraCode = 1;

        public CodeBuilder() {
        }

        public CodeBuilder withExtraCode(int extraCode) {
            this.extraCode = extraCode;
            return this;
        }

        public CodeBuilder withMode(int mode) {
            this.mode = mode;
            return this;
        }

        public CodeBuilder withSecondaryCode(int code) {
            this.secondaryCode = (short) code;
            return this;
        }

        public CodeBuilder withTertiaryCode(int code) {
            this.tertiaryCode = (short) code;
            return this;
        }

        public CodeBuilder withPrimaryCode(int code) {
            this.primaryCode = (short) code;
            return this;
        }
    }
}
