/*
 * Checked exception type with the four standard constructors: none, message only, message with
 * cause, or cause only.
 */
package com.dorrotro.authenticator;

public class AKException extends Exception {
    public AKException() {
    }

    public AKException(String str) {
        super(str);
    }

    public AKException(String str, Throwable th) {
        super(str, th);
    }

    public AKException(Throwable th) {
        super(th);
    }
}
