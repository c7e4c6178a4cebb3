package com.pelvatix.fidoagent;

import android.util.Log;

import com.dorrotro.android.client.utils.Logger;

import unnamed.DebugLog;

/**
 * VzFidoAgent logging
 */

public class VzFidoAgentLogger {

    public static final int DEBUG = 0;
    public static final int DISABLED = -1;

    private static final String DEFAULT_LOGTAG = "MVS_FidoAgent";
    private static final String DEBUG_MSG_PREFIX = "Debug:";

    private static boolean sDebugLoggingEnabled = false;
    private static String sTag = DEFAULT_LOGTAG;

    static {
        // Library logging starts off and stays off until setLOG_LEVEL turns it on, so nothing is
        // logged before configuration.
        Logger.setLogEnabled(false);
        DebugLog.setEnabled(false);
    }

    public static boolean isDebugLogEnabled() {
        return sDebugLoggingEnabled;
    }

    /**
     * Updates the LOG_LEVEL
     *
     * @param LOG_LEVEL value which can be {@link #DEBUG} or {@link #DISABLED}
     */
    public static void setLOG_LEVEL(int LOG_LEVEL) {
        // The flag here and the two library switches are always set together; changing one alone
        // would leave their outputs out of step.
        sDebugLoggingEnabled = LOG_LEVEL >= DEBUG;
        Logger.setLogEnabled(sDebugLoggingEnabled);
        DebugLog.setEnabled(sDebugLoggingEnabled);
    }

    /**
     * Sets the tag used for logging
     *
     * @param tag to be used for logging
     */
    public static  void setLogTag(String tag) {
        // No null check, so the tag is passed to Log exactly as given.
        sTag = tag;
    }

    /**
     * Log debug message
     *
     * @param msg message
     */
    public static void d(String msg) {
        if (isDebugLogEnabled()) {
            Log.d(sTag,DEBUG_MSG_PREFIX + msg);
        }
    }

    /**
     * Log debug message with throwable
     *
     * @param msg message
     * @param tr throwable
     */
    public static void d(String msg, Throwable tr) {
        if (isDebugLogEnabled()) {
            Log.d(sTag, DEBUG_MSG_PREFIX + msg, tr);
        }
    }

    /**
     * Log warning message
     *
     * @param msg message
     */
    public static void w(String msg) {
        // Warnings and errors ignore the debug flag and are always written.
        Log.w(sTag, msg);
    }

    /**
     * Log error message
     *
     * @param msg message
     */
    public static void e(String msg) {
        Log.e(sTag, msg);
    }
}
