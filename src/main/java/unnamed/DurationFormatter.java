package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Formats a duration for the logs, e.g. 90061000 ms as "1d 1h 1m 1s".
 */
public abstract class DurationFormatter {
    public static String format(long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        long hours = TimeUnit.MILLISECONDS.toHours(millis) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        return days + "d " + hours + "h " + minutes + "m " + seconds + "s";
    }
}
