package com.zaltavo.verizon.loginclient.util;

import android.content.Context;

import unnamed.ErrorResult;
import unnamed.Log2;
import unnamed.TrustedTimeClient;

/**
 * Native call bridge
 *
 * Set of methods connecting to JNI
 *
 */
public class NativeBridge {

    private final String EAP_BUILD_ID = "B423C7263DB67FC8";
    private final Context context;
    static {
        // Loaded once when the class is first used; every native method below depends on this
        // library.
        System.loadLibrary("zaltavo");
    }
    /**
     * Constructor
     */
    public NativeBridge(Context context) {
        this.context = context;
    }

    /**
     * Returns the LC ID
     */
    public native String LCId();

    public String getLcId() {
        return LCId();
    }

    /**
     * Call native method
     * callZaltavo
     */
    public native String callZaltavo(String first, String second);

    /**
     * Call native method
     *
     * callZaltavo2
     */
    public native String callZaltavo2(String first, String second, String third, String fourth);

    public String invokeZaltavo(String first, String second) {
        return callZaltavo(first, second);
    }

    /**
     * Calls the native callZaltavo2
     */
    public String invokeZaltavoWithParams(String first, String second, String third, String fourth) {
        return callZaltavo2(first, second, third, fourth);
    }

    /**
     * Called back from native code. Returns the time of the time provider,
     * or the system time if the provider is not ready.
     */
    public static long currentTimeMillis() {
        // Called from native code, so it must not throw; a provider that is not ready falls back
        // to device time instead of failing.
        TrustedTimeClient ttc = TrustedTimeClient.getInstance(null);
        if(!ttc.isReady()) {
            Log2.warning("NativeBridge", "currentTimeMillis - time provider not initialized on native callback.  Falling back to system time");
            // Logs only the status code through the LC logger, so it shows even with debug
            // disabled.
            LcAppLogger.warn("Status Code: " + ErrorResult.ErrorType.time_provider.getCode());
            return System.currentTimeMillis();
        }
        return ttc.now();
    }

}
