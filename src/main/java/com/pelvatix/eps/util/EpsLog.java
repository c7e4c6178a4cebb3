package com.pelvatix.eps.util;

import unnamed.Log1;

/**
 * Log helper class.
 */
public class EpsLog {
	
	/**
	 * Levels are compared numerically, so any value of DEBUG or above turns debug output on and
	 * anything below it turns it off.
	 */
	public static final int DEBUG = 0;
	public static final int DISABLED = -1;

	/**
	 * Public and unsynchronized, so a write from one thread may be seen late by others; all debug*
	 * methods read it on every call.
	 */
	public static boolean debugEnabled = false;

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Only two states exist: the level collapses to a single on/off flag, so levels above DEBUG
	 * behave exactly like DEBUG.
	 */
	public static void setLOG_LEVEL(int log_lvl) {
		debugEnabled = (log_lvl >= DEBUG);
	}

	public static void debug(String msg) {
		if (debugEnabled) {
            // Every message goes out under the fixed tag "MVS_EPS" with a "Debug:" prefix,
            // whatever tag the caller passed.
            Log1.instance().debug("MVS_EPS", "Debug:" + msg);
		}
	}

	public static void debugWithThrowable(String msg, Throwable tr) {
		if (debugEnabled) {
            Log1.instance().debug("MVS_EPS", "Debug:" + msg, tr);
		}
	}

	/**
	 * No need to do anything. Not logging anything.
	 */
	public static void discardLog(String tag, String message) {
		/** Intentionally do Nothing */

	}

	/**
	 * No need to do anything. Not logging anything.
	 */
	public static void discardLogWithThrowable(String tag, String message,
			Throwable tr) {
		/** Intentionally do Nothing */
	}

	/**
	 * Logs a verbose message as debug output; the tag is unused.
	 */
	public static void debugVerbose(String tag, String message) {
		debug(message);
	}

	/**
	 * Logs an info message as debug output; the tag is unused.
	 */
	public static void debugInfo(String tag, String message) {
		debug(message);
	}

	/**
	 * Logs an error message with its throwable as debug output; the tag is unused.
	 */
	public static void debugErrorWithThrowable(String tag, String message, Throwable t) {
		debugWithThrowable(message, t);
	}

	/**
	 * Logs a warn message as debug output; the tag is unused.
	 */
	public static void debugWarning(String tag, String message) {
		debug(message);
	}

	/**
	 * Always forwards the message, regardless of the debug flag.
	 */
	public static void logToService(String msg) {
        // Skips the debugEnabled check, so this output is sent even when debug logging is off.
        Log1.instance().send("MVS_EPS",msg);
    }

	/**
	 * Logs a notice message as debug output; the tag is unused.
	 */
	public static void debugNotice(String tag, String message) {
		debug(message);
	}

	/**
	 * Logs a trace message as debug output; the tag is unused.
	 */

	public static void debugTrace(String tag, String message) {
		debug(message);
	}

	/**
	 * Logs a warn message with its throwable as debug output; the tag is unused.
	 */

	public static void debugWarningWithThrowable(String tag, String message,
			Throwable t) {
		debugWithThrowable(message, t);
		
	}
}
