package com.pelvatix.mips.services.mba_policy;

import android.util.Log;

/**
 * Logging of the MBA policy part: Java callers use {@link #instance}, Kotlin callers {@link #logger}.
 */
public final class LogUtils {
    static final String TAG = "MVS_MBA";
    public static final Logger instance = new Logger();
    public static final Logger logger = instance;

    public static final class Logger {
        public void info(String message) {
            Log.i(TAG, message);
        }

        public void log(String message) {
            Log.i(TAG, message);
        }

        public void error(String message) {
            Log.e(TAG, message);
        }

        public void logError(String message) {
            Log.e(TAG, message);
        }
    }
}
