/*
 * Static logging front end that sends every message under one fixed tag to the logger held by
 * LogHelper. debug and debugWithThrowable write only while debugEnabled is set, and prefix the
 * text with "Debug:". warn and error always write.
 */
package com.zaltavo.verizon.loginclient.util;

/**
 * Logger of the LC library.
 * Debug logs are only printed when enabled through setLOG_LEVEL.
 * Error and warn are always printed.
 */
public class LcAppLogger
{


    public static final int DISABLED = -1;
    public static final int DEBUG = 0;

    /**
     * Public and mutable, so it can also be set directly without going through setLOG_LEVEL.
     */
    public static boolean debugEnabled = false;
    public static void debug(String log)
    {
        if(debugEnabled)
        {
            LogHelper.getLogger().debug("MVS_LoginClient", "Debug:" + log );
        }
    }

    public static void debugWithThrowable(String log, Throwable throwable)
    {
        if(debugEnabled)
        {
            LogHelper.getLogger().debugWithThrowable("MVS_LoginClient", "Debug:" + log, throwable);
        }
    }

    public static void error(String log)
    {
        LogHelper.getLogger().error("MVS_LoginClient", log);
    }

    public static boolean isDebugEnabled()
    {
        return debugEnabled;
    }
    public static void warn(String log)
    {
        LogHelper.getLogger().warn("MVS_LoginClient", log);
    }

    public static void setLOG_LEVEL(int LOG_LEVEL) {
        // DEBUG (0) or any higher value enables debug output; DISABLED (-1) or any lower value
        // turns it off.
        LcAppLogger.debugEnabled = LOG_LEVEL >= 0;
    }
}
