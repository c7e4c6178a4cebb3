/*
 * Gives a swappable static clock whose default now() returns SystemClock.elapsedRealtime(), the
 * milliseconds since boot, including time spent asleep.
 */
package unnamed;

import android.os.SystemClock;

public abstract class Clock2 {
    public static Clock clock = new RealtimeClock();

    public interface Clock {
        long now();
    }


    public static class RealtimeClock implements Clock {
        @Override // unnamed.Clock2.Clock
        public long now() {
            return SystemClock.elapsedRealtime();
        }
    }

    public static Clock getClock() {
        return clock;
    }
}
