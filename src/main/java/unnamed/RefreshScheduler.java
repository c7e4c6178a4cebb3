/*
 * Keeps the run times of one token refresh alarm type as longs in a preferences file of its own.
 * It gives JobSchedulerAlarm fixed settings: a 24-hour period, the current network type code and
 * the refreshToken operation. Subclasses choose the alarm type and the key their time is saved
 * under.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * A token refresh alarm run by ScheduledJobService (JobSchedulerAlarm): the next times of one
 * alarm type are kept in its own preferences, and the job runs the "refreshToken" task.
 */
public abstract class RefreshScheduler extends JobSchedulerAlarm {
    public static final String PREFS = "lc_refresh_alarms";
    public static final long DEFAULT_PERIOD_MS = 24 * 3600000L;

    public RefreshScheduler(Context context) {
        super(context);
    }

    @Override
    public int getNetworkType() {
        return NetworkProcessorFactory.getNetworkTypeCode(context);
    }

    @Override
    public long getPeriodMillis() {
        return DEFAULT_PERIOD_MS;
    }

    @Override
    public String getTag() {
        return getClass().getSimpleName();
    }

    @Override
    public String getOperationName() {
        return RefreshJob.OPERATION;
    }

    @Override
    public Integer getSecondaryJobId() {
        return null;
    }

    @Override
    public Map getStoredTimes() {
        // Only Long entries count; a value of any other type in the file is skipped rather than
        // failing the cast.
        Map<String, Long> times = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            if (entry.getValue() instanceof Long) {
                times.put(entry.getKey(), (Long) entry.getValue());
            }
        }
        return times;
    }

    @Override
    public long getStoredTime(String key) {
        // Returns -1 when the key has no time, the same value that setLastRun uses to drop one.
        return prefs().getLong(key, -1L);
    }

    @Override
    public boolean saveTime(String key, long timeInMs) {
        return prefs().edit().putLong(key, timeInMs).commit();
    }

    /** -1 drops this alarm's time. */
    @Override
    public boolean setLastRun(long timeInMs) {
        if (timeInMs < 0) {
            return prefs().edit().remove(getKey()).commit();
        }
        return saveTime(getKey(), timeInMs);
    }

    public SharedPreferences prefs() {
        // The file is named PREFS plus the alarm type, so RefreshAlarm and RefreshJob keep
        // separate times, and RefreshJob's clear touches only its own file.
        return context.getSharedPreferences(PREFS + "_" + getAlarmType(), Context.MODE_PRIVATE);
    }
}
