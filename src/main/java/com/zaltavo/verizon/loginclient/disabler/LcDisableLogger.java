/*
 * Writes debug lines to the Android log only while a static flag is on.
 */
package com.zaltavo.verizon.loginclient.disabler;

import android.util.Log;

public class LcDisableLogger {

    public static boolean debugEnabled = false;

    public static void logDebug(String message) {
        if (debugEnabled) {
            Log.d("MVS_LcDisable", "Debug:" + message);
        }
    }

    public static void setLOG_LEVEL(int log_level) {
        // Level 0 or above enables output; -1 disables it.
        LcDisableLogger.debugEnabled = log_level >= 0;
    }
}
