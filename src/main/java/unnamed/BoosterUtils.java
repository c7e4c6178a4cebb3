package unnamed;

/**
 * The download-booster state: while a boost is on, its events are kept and device-info housekeeping
 * waits; a wake-up message ends it.
 */
public abstract class BoosterUtils {
    static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void resetState() {
        enabled = false;
    }
}
