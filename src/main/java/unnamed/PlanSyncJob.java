package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;

import com.zaltavo.verizon.loginclient.ScheduledJobService;

/**
 * A later 5G-experience plan check of one subscription (a refresh, or a retry after an error),
 * scheduled on the login client's job service with the plan-check task bundle.
 */
public class PlanSyncJob {

    public enum Type {
        /** The first check after the feature was turned on (no subscription: all of them). */
        Initial(0L, Config.EntryPoint.ALARM_5G_INIT),
        Refresh(24L * 60 * 60 * 1000, Config.EntryPoint.ALARM_5G_REFRESH),
        ErrorRetry(60L * 60 * 1000, Config.EntryPoint.ALARM_5G_REFRESH);

        public final long delayMs;
        public final Config.EntryPoint entryPoint;

        Type(long delayMs, Config.EntryPoint entryPoint) {
            this.delayMs = delayMs;
            this.entryPoint = entryPoint;
        }
    }

    public final Context context;
    public final Type type;
    public final int subId;

    public PlanSyncJob(Context context, Type type, int subId) {
        this.context = context;
        this.type = type;
        this.subId = subId;
    }

    /** The plan-check task bundle (the login client's "check5GExpPlan" task). */
    public static PersistableBundle createBundle(Config.EntryPoint entryPoint) {
        PersistableBundle bundle = Dispatcher2.newBundle("check5GExpPlan");
        bundle.putString("entryPoint", entryPoint.toString());
        return bundle;
    }

    public final int jobId() {
        return 0x35470000 + (type.ordinal() << 12) + (subId & 0xfff);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("lc_5g_plan_jobs", Context.MODE_PRIVATE);
    }

    private String key() {
        return type + "-" + subId;
    }

    /** Schedules the check; with replace false a pending one stays as it is. */
    public void schedule(boolean replace) {
        if (!replace && isPending()) {
            return;
        }
        PersistableBundle bundle = createBundle(type.entryPoint);
        bundle.putInt("simTarget", subId);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = new JobInfo.Builder(jobId(), new ComponentName(context, ScheduledJobService.class))
                .setExtras(bundle)
                .setMinimumLatency(type.delayMs)
                .setPersisted(false)
                .build();
        if (scheduler != null && scheduler.schedule(job) == JobScheduler.RESULT_SUCCESS) {
            prefs().edit().putLong(key(), System.currentTimeMillis() + type.delayMs).apply();
        }
    }

    public boolean isPending() {
        return prefs().contains(key());
    }

    /** Forgets the pending mark (the job ran or its time passed). */
    public void clearPending() {
        prefs().edit().remove(key()).apply();
    }

    public void cancel() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(jobId());
        }
        clearPending();
    }
}
