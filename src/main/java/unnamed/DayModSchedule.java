package unnamed;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * The schedule after the first successful update: one update every "daymod" days (the value the
 * profile gives, kept in SettingsStore), done while charging within a day's window; a failed try
 * is retried the next day.
 */
public class DayModSchedule extends Schedule {
    public final int dayMod;

    public DayModSchedule(Context context, int iteration) {
        super(iteration);
        int stored = SettingsStore.getInt2("daymod", context);
        dayMod = stored > 0 ? stored : 1;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public ScheduleInterval getInterval() {
        long days = iteration == 0 ? dayMod : 1;
        return new ScheduleInterval(
                new ScheduleInterval.Period(days, TimeUnit.DAYS),
                true,
                new ScheduleInterval.Period(1, TimeUnit.DAYS),
                new ScheduleInterval.Period(5, TimeUnit.MINUTES));
    }
}
