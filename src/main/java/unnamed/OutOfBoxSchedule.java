package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * The schedule of a device fresh out of the box: the first update is tried soon, without waiting
 * for the charger, and each failure waits longer, up to a day.
 */
public class OutOfBoxSchedule extends Schedule {
    public static final long[] TIMEOUT_MINUTES = {15, 60, 6 * 60, 24 * 60};

    public OutOfBoxSchedule(int iteration) {
        super(iteration);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public ScheduleInterval getInterval() {
        long minutes = TIMEOUT_MINUTES[Math.min(iteration, TIMEOUT_MINUTES.length - 1)];
        ScheduleInterval.Period none = new ScheduleInterval.Period(0, TimeUnit.MINUTES);
        return new ScheduleInterval(new ScheduleInterval.Period(minutes, TimeUnit.MINUTES), false, none, none);
    }
}
