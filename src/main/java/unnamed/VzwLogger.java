package unnamed;

import android.util.Log;

/**
 * Level-filtered logging of the carrier-services (AVS) part, under one tag.
 */
public abstract class VzwLogger {
    /** Messages log only when their Log priority is at least this level; 7 logs nothing. */
    public static int level = 7;
    public static String environment = "PROD";
    public static String tag = "MVS_VZWAVS";
    /** The AVS allow-list server of the environment; setEnvironment chooses it. */
    public static String avsUrl = "https://avs.example/avs/v1/apis";

    public static int getLogLevel() {
        return level;
    }

    public static void setLevel(int level) {
        VzwLogger.level = level;
    }

    public static void setEnvironment(String environment) {
        VzwLogger.environment = environment;
        avsUrl = "PROD".equalsIgnoreCase(environment) ? "https://avs.example/avs/v1/apis"
                : "https://avs-preprod.example/avs/v1/apis";
    }

    public static void log(String message) {
        if (level <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    public static void log(String caller, String message) {
        logWithTag(caller, message);
    }

    public static void debug(String message) {
        if (level <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logWithTag(String caller, String message) {
        if (level <= Log.INFO) {
            Log.i(tag, caller + ": " + message);
        }
    }
}
