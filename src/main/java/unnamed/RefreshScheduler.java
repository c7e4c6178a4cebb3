package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import com.zaltavo.verizon.loginclient.ScheduledJobService;

/**
 * A token refresh run by ScheduledJobService after a period: the due time is kept (trusted time)
 * and the job carries the task bundle that Dispatcher2 hands to the registered handler.
 */
public abstract class RefreshScheduler implements AlarmScheduler {
    public static final String PREFS = "lc_refresh_alarms";
    public static final long DEFAULT_PERIOD_MS = 24 * 3600000L;

    public final Context context;

    public RefreshScheduler(Context context) {
        this.context = context;
    }

    public abstract String getKey();

    public abstract PersistableBundle getBundle();

    public long getPeriodMillis() {
        return DEFAULT_PERIOD_MS;
    }

    public int getJobId() {
        return Dispatcher2.JOB_ID_BASE + 0x8000 + (getKey().hashCode() & 0x7fff);
    }

    @Override
    public boolean setAlarm(boolean replace) {
        if (!replace && isAlarmDue()) {
            return true;
        }
        long due = TrustedTimeClient.getInstance(context).now() + getPeriodMillis();
        prefs().edit().putLong(getKey(), due).apply();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(getJobId(), new ComponentName(context, ScheduledJobService.class))
                .setMinimumLatency(getPeriodMillis())
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(getBundle())
                .build();
        return scheduler != null && scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS;
    }

    @Override
    public boolean isAlarmDue() {
        return prefs().getLong(getKey(), -1) > 0;
    }

    @Override
    public boolean isEligible() {
        return prefs().getLong(getKey(), -1) > TrustedTimeClient.getInstance(context).now();
    }

    @Override
    public void reset() {
        cancel();
        setAlarm(true);
    }

    @Override
    public void cancel() {
        prefs().edit().remove(getKey()).apply();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(getJobId());
        }
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
