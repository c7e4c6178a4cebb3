/*
 * Routes log calls through a replaceable static ILogger, with a global switch that turns all
 * output off. Each level method checks the switch and a non-null logger, then passes the
 * android.util.Log priority on to the logger. The default SystemLogger writes to the Android log
 * and splits long messages into pieces.
 */
package com.dorrotro.android.client.utils;

import android.util.Log;

public final class Logger {

    public static final String TAG_CONFIG_REPORTER = "ConfigReporter";
    public static boolean enabled = true;
    public static ILogger logger = new SystemLogger();

    /**
     * Returns the previous setting so a caller can restore it later.
     */
    public static boolean setLogEnabled(final boolean logEnabled) {
        boolean wasEnabled = Logger.enabled;
        Logger.enabled = logEnabled;
        return wasEnabled;
    }

    /**
     * Returns the previous logger so it can be restored. Passing null silences output in the same
     * way as disabling does.
     */
    public static ILogger setLogger(final ILogger logger) {
        ILogger oldLogger = Logger.logger;
        Logger.logger = logger;
        return oldLogger;
    }

    public static void d(String tag, String msg) {
        if (enabled && logger != null) logger.println(Log.DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (enabled && logger != null) logger.println(Log.ERROR, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled && logger != null) logger.println(Log.INFO, tag, msg);
    }

    public static void v(String tag, String msg) {
        if (enabled && logger != null) logger.println(Log.VERBOSE, tag, msg);
    }

    public static void w(String tag, String msg) {
        if (enabled && logger != null) logger.println(Log.WARN, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (enabled && logger != null) logger.println(Log.DEBUG, tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (enabled && logger != null) logger.println(Log.ERROR, tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (enabled && logger != null) logger.println(Log.INFO, tag, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (enabled && logger != null) logger.println(Log.VERBOSE, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (enabled && logger != null) logger.println(Log.WARN, tag, msg, tr);
    }

    public static class SystemLogger implements ILogger {
        private static final int MAX_LOG_LENGTH = 4000;

        @Override
        public void println(int priority, String tag, String msg) {
            // long messages are written in chunks of at most MAX_LOG_LENGTH characters
            int len = msg.length();
            if (len <= MAX_LOG_LENGTH) {
                Log.println(priority, tag, msg);
            } else {
                int offset = 0;
                int inc;
                // For a 9000-character message the loop writes 4000, 4000 and then 1000
                // characters. len counts down the characters left, and offset marks the start of
                // the next piece.
                do {
                    inc = Math.min(len, MAX_LOG_LENGTH);
                    String substring = msg.substring(offset, offset + inc);
                    Log.println(priority, tag, substring);
                    offset += inc;
                } while ((len -= inc) > 0);
            }
        }

        @Override
        public void println(int priority, String tag, String msg, Throwable tr) {
            // Only errors go through Log.e with the throwable itself. Other priorities append the
            // throwable's string form to the message and reuse the chunking path.
            if (priority == Log.ERROR) {
                Log.e(tag, msg, tr);
            } else {
                println(priority, tag, msg + ": " + tr);
            }
        }
    }

    public interface ILogger {
        void println(int priority, String tag, String msg);
        void println(int priority, String tag, String msg, Throwable tr);
    }
}
