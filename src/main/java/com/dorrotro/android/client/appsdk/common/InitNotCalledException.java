package com.dorrotro.android.client.appsdk.common;

/**
 * A protocol SDK was used before its init.
 */
public class InitNotCalledException extends RuntimeException {
    public InitNotCalledException() {
        super("init was not called");
    }
}
