package com.zaltavo.verizon.loginclient.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Matcher;

import unnamed.Log2;

/**
 * LogHelper
 * <p>
 * Holds the logger used by {@link LcAppLogger} and offers
 * placeholder filling, version logging and duration formatting.
 */

public abstract class LogHelper {


    /**
     *
     * Logger interface used by LcAppLogger
     *
     */
    public interface Logger2 {
        public void debug(String tag, String message);

        public void warn(String tag, String message);

        public void error(String tag, String message);

        /**
         * Receives the throwable separately so implementations can log the stack trace.
         */
        public void debugWithThrowable(String TAG, String msgDebugEntry, Throwable th);
    }

    /** Logger writing to logcat */
    public static class LcLogcatLoggerPlaceholder implements Logger2 {
        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            Log.w(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void debugWithThrowable(String TAG, String msgDebugEntry, Throwable th) {
            Log.d(TAG, msgDebugEntry, th);
        }
    }

    /**
     * Public and non-final, so callers may replace the logcat logger; LcAppLogger reads it on
     * every call.
     */
    public static Logger2 logger;
    public static final Locale locale = Locale.ENGLISH;

    /**
     *
     * Static initializer
     *
     * Uses the logcat based logger
     */
    static {
        logger = new LcLogcatLoggerPlaceholder();
    }




    /**
     *
     * Get logger
     *
     * Returns the logger
     */
    public static Logger2 getLogger() {
        return logger;
    }


    /**
     *
     * Fill Placeholders
     * 
     * Replaces ? placeholders in string with provided values.
     * Returns an empty string for a null or empty input.
     */
    public static String fillPlaceholders(String dataString, String[] dataItems) {
        if (dataString == null || dataString.isEmpty()) {
            return "";
        }

        if (dataItems != null && dataItems.length != 0) {
            // Stops at whichever runs out first, placeholders or items; extra items are ignored
            // and extra ? marks stay as they are. Example: "a=? b=?" with {"1"} gives "a='1' b=?".
            for (int i = 0; dataString.contains("?") && i < dataItems.length; i++) {
                // The ? is escaped because replaceFirst takes a regex. Each value is wrapped in
                // single quotes.
                dataString = dataString.replaceFirst("\\?", Matcher.quoteReplacement("'" + dataItems[i] + "'"));
            }
        }

        return dataString;
    }

    /**
     *
     * logVersion
     *
     * Logs the library version.
     */
    public static void logVersion(Context context) {
        // Logs the version values exactly as written here; the context argument is not used.
        Log2.info("", String.format(Locale.ENGLISH, "vzwEapLcLib version:%s/%d (type:%s flavor:%s) features:%s ",
                "4.14.0", 290, "release", "mvs", ""));

    }

    /**
     * Setup
     */
    public static void setup(Context context) {
	}


    /**
     * 
     * formatDuration
     * <p>
     * Takes the difference in milliseconds (gmtTimeDifference), and converts to a readable format.
     * <p>
     * Format structure: sign followed by y,d,h,m and s with milliseconds as fraction
     */
    public static String formatDuration(final long gmtTimeDifference) {
        if (gmtTimeDifference == 0L) {
            return "0ms";
        }

        // Math.abs(Long.MIN_VALUE) stays negative, so that value is returned early instead of
        // being formatted.
        if (gmtTimeDifference == Long.MIN_VALUE) {
            return "toosmall";
        }

        String duration = "";

        if (gmtTimeDifference < 0) {
            duration = "-";
        } else {
            duration = "+";
        }

        long remainder = Math.abs(gmtTimeDifference);

        // A year is counted as 365 days, with no leap years.
        if (remainder >= 1000L * 60L * 60L * 24L * 365L) {
            duration += String.format(locale, "%dy", remainder / (1000L * 60L * 60L * 24L * 365L));
            remainder %= 1000L * 60L * 60L * 24L * 365L;
        }

        if (remainder >= 1000L * 60L * 60L * 24L) {
            duration += String.format(locale, "%dd", remainder / (1000L * 60L * 60L * 24L));
            remainder %= 1000L * 60L * 60L * 24L;
        }

        if (remainder >= 1000L * 60L * 60L) {
            duration += String.format(locale, "%dh", remainder / (1000L * 60L * 60L));
            remainder %= 1000L * 60L * 60L;
        }

        if (remainder >= 1000L * 60L) {
            duration += String.format(locale, "%dm", remainder / (1000L * 60L));
            remainder %= 1000L * 60L;
        }

        // Seconds and milliseconds print only when something remains. Example: 90061500 gives
        // "+1d1h1m1.5s", and exactly 60000 gives "+1m".
        if (remainder > 0L) {
            duration += String.format(locale, "%d", remainder / 1000L);

            remainder %= 1000L;

            if (remainder > 0L) {
                // Milliseconds are zero-padded to three digits, so 5 ms prints as ".005".
                duration += String.format(locale, ".%03d", remainder);
            }

            duration += "s";
        }

        return duration;
    }
}
