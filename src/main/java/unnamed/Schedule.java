package unnamed;

import android.content.Context;

/**
 * A self-update schedule: a sequence of intervals; a failed update advances to the next one, a
 * successful one resets the schedule.
 */
public abstract class Schedule {
    public int iteration;

    public Schedule(int iteration) {
        this.iteration = iteration;
    }

    /** 0 for the out-of-box schedule, 1 for the day-based one. */
    public abstract int getType();

    public abstract ScheduleInterval getInterval();

    public int getIteration() {
        return iteration;
    }

    public void advance() {
        iteration++;
    }

    public void reset(Context context) {
        iteration = 0;
    }
}
