package com.pelvatix.echo.api;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Exception class to represent error in Echo Lib API level
 *
 */
public final class EchoException extends Exception {
    /**
     * PREFIX is empty, so getMessage returns the plain message; if the message is null the
     * concatenation yields the text "null".
     */
    private static final String PREFIX = "";
    private static final Companion Companion = new Companion(null);

    public EchoException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessage() {
        return PREFIX + super.getMessage();
    }

    // Default-argument form: bit 2 of the mask leaves the cause out
    public EchoException(String message, Throwable cause, int mask, DefaultConstructorMarker marker) {
        // With bit 2 set the cause is dropped and the exception is built with a null cause.
        this(message, (mask & 2) != 0 ? null : cause);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
